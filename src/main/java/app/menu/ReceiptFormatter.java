/*
 * Builds customer invoices and kitchen tickets from order rows. Each order is a List of Bundles,
 * and the first row also carries the order-level fields such as table, customer, amount, discount
 * and payment types. Output is either HTML (for web-view printing, PDF sharing or HTML-capable
 * printers) or fixed-width text built with ReceiptBuilder. loadSettings copies one print-template
 * record into static fields that every builder reads, so it must run before any build method.
 * printInvoice and printKitchenReceipt choose the output path from the template's prType and
 * dataFmt values, and their locked wrappers share one ReentrantLock so only one print job runs at
 * a time.
 */
package app.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import biz.taldarel.caferestoran.R;
import biz.taldarel.caferestoran.printSettingsActivity;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.dMainActivity;

import app.entity.view.BluetoothPrinter;
import app.entity.view.DataRows;
import app.entity.view.DateRanges;
import app.entity.view.ReceiptBuilder;
import app.entity.view.NetPrinter;
import app.entity.view.RecordForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Has only static members, so every field works as process-wide print configuration; each
 * loadSettings call overwrites it, and each later build reads it.
 */
public abstract class ReceiptFormatter {

    public static String marginBottom = "";
    /**
     * Count of blank lines written before a text receipt (template field marginTopT). Kitchen text
     * always uses it; invoice text uses it only when built with full set.
     */
    public static int topMarginLines;
    /**
     * Count of blank lines written after a text receipt (template field marginBottomT), under the
     * same full rule as topMarginLines.
     */
    public static int bottomMarginLines;
    /**
     * Tax caption text. It is split on newlines if it has any, otherwise on commas, to give the
     * two-line captions or the "rate-label" entries that findTaxRateLabel reads; the single-row
     * tax caption uses it whole.
     */
    public static String taxName = "";
    /**
     * Starts true so tax rows print before any template is loaded; loadSettings replaces it.
     */
    public static boolean showTax = true;
    public static boolean showTaxOnTwoLines = false;
    public static boolean printTaxRates = false;
    /**
     * buildInvoiceHtml may rewrite this to false when companyLogo is empty, and then the value
     * stays until the next loadSettings.
     */
    public static boolean showCompanyLogo = false;
    public static String companyLogo = "";
    /**
     * Image source for the invoice footer. The footer table is emitted when this is non-blank
     * after trimming, even without footers text.
     */
    public static String companyQrCode = "";

    // internal state vars (not from settings, computed)
    public static String logoHeightCss = "";
    /**
     * Width for the logo img tag and also for the footer QR image. It stays empty unless the
     * template width parses above zero.
     */
    public static String logoWidthCss = "";

    /**
     * Returns the caption for one tax rate. taxLines entries have the form "rate-label"; the scan
     * stops at the first blank entry or the first entry without a dash, and returns the trimmed
     * label of the first entry whose trimmed rate equals specialTaxRate. Anything else falls back
     * to taxLabel plus the rate in brackets. Example: {"8-Food", "18-Drinks"} with "18" gives
     * "Drinks"; with "5" it gives taxLabel + " (%5)".
     */
    public static String findTaxRateLabel(String[] taxLines, String specialTaxRate) {
        for (String taxLine : taxLines) {
            // A blank entry ends the search, so entries after it are never matched.
            if (taxLine == null || taxLine.trim().equals("")) {
                break;
            }
            // Only the second dash-separated piece is the label, so "18-Bar-Food" yields "Bar".
            String[] parts = taxLine.split("-");
            if (parts.length < 2) {
                break;
            }
            if (!parts[0].trim().equals(specialTaxRate)) {
                continue;
            }

            // A matching rate with an empty label falls through to the fallback caption rather
            // than returning an empty string.
            if (!parts[1].trim().equals("")) {

                return parts[1].trim();
            }
            break;
        }
        // taxLabel comes from the template field stax; when it is empty the result starts with a
        // space, e.g. " (%18)".
        return taxLabel + " (%" + specialTaxRate + ")";
    }

    /**
     * When set, buildPrintRows groups order lines that share product and price before an invoice
     * is printed.
     */
    public static boolean mergeSameOrderLines = false;
    public static boolean showPaymentType = false;
    public static boolean showTimeReady = false;
    public static boolean showDeliveryPerson = false;
    public static boolean showReceiving = false;
    public static boolean showBalance = false;
    public static boolean showPersonCount = false;
    public static boolean showMenuNotes = false;
    /**
     * When set, printKitchenReceipt on a free printer that is not forced prints only if
     * PrinterSettings.getPrinterFlag is true for that printer.
     */
    public static boolean printFromKitchen = false;
    public static boolean printWhenSaved = false;

    /**
     * Each caption field below is read from an s-prefixed template field. Every use falls back to
     * a string resource when the caption is empty.
     */
    public static String orderIdLabel = "";
    public static String invoiceIdLabel = "";
    public static String tableLabel = "";
    public static String dateLabel = "";
    /**
     * Prefixed to amounts in the HTML payment, receiving, balance and total rows; addPriceLine
     * removes some currency signs from it before use.
     */
    public static String currencySymbol = "";
    public static String timeLabel = "";
    /**
     * Free text shown above the header block. The HTML invoice turns its newlines into <br>, and
     * the text invoice centers it as is.
     */
    public static String headers = "";
    public static String orderTimeLabel = "";
    public static boolean showTableName;
    public static String customerLabel = "";
    public static boolean showInvoiceId;
    public static String waiterLabel = "";
    public static boolean showTime;
    public static String timeReadyLabel = "";
    public static boolean showOrderTime;
    public static String deliveryPersonLabel = "";
    public static boolean showDateForKitchen;
    public static String personCountLabel = "";
    public static boolean showWaiterName;
    public static String notesLabel = "";
    public static boolean showOrderNotes;
    public static String discountLabel = "";
    public static boolean showOrderLineNotes;
    public static String subtotalLabel = "";
    public static boolean showBarcode;
    public static String taxLabel = "";
    public static boolean showSerial;
    public static String totalLabel = "";
    public static boolean showPiece;
    public static String receivingLabel = "";
    public static boolean showPrice;
    public static String balanceLabel = "";
    /**
     * Free text printed at the end of invoices; the HTML invoice turns its newlines into <br> and
     * skips it when blank after trimming.
     */
    public static String footers = "";
    public static boolean showCompanyName;
    public static boolean showCustomerName;
    public static boolean showCustomerPhone;
    public static boolean showCustomerAddress;
    public static boolean showExtraInfo;
    public static boolean showLineDiscount;
    public static boolean showOrderId;
    /**
     * Font size in CSS pixels for the receipt tables; PDF output scales it through
     * scaleSizeString.
     */
    public static String fontSize = "";
    public static String marginLeft = "";
    public static String marginRight = "";
    public static String marginTop = "";

    /**
     * Shared by tryPrintLocked and printInvoiceLocked. Both use tryLock without waiting, so a
     * request made while another job holds the lock is dropped instead of queued.
     */
    public static final ReentrantLock printLock = new ReentrantLock();

    // Custom printer name cache/store (0: printer 1, 1: printer 2, ... etc)
    public static String[] customPrinters = new String[6];

    /**
     * Cache for getDefaultPaymentPrinter; null means the preference has not been read yet.
     */
    public static String defaultPaymentPrinter = null;

    /**
     * Reads the defaultPaymentPrinter preference once, with "1" as its default, then serves the
     * cached value. An empty stored value is replaced by "1" on every call, so the result is never
     * empty.
     */
    public static String getDefaultPaymentPrinter(BaseActivity act) {
        if (defaultPaymentPrinter == null) {
            defaultPaymentPrinter = AppUtils.getPrefString(act, "defaultPaymentPrinter", "1");
        }
        if (defaultPaymentPrinter.equals("")) {
            defaultPaymentPrinter = "1";
        }
        return defaultPaymentPrinter;
    }

    /**
     * Builds the kitchen-ticket HTML: the optional company name, then a centered header block made
     * of header info, customer info and order notes, then one table row per line whose
     * statusDetail is "0". The header is built with isFirst true, so it shows the kitchen date
     * instead of the current and order times.
     */
    public static StringBuilder buildHtmlReceipt(BaseActivity act, List orderData, boolean isPdf) {

        StringBuilder customersInfo = new StringBuilder();

        // Order-level values are read from the first row, so orderData must hold at least one row;
        // printKitchenReceipt checks this with checkDataOrToast before calling.
        String tableName = ((Bundle) orderData.get(0)).getString("tableName", "");
        String header = ReceiptFormatter.buildHeaderInfo(act, orderData, tableName, true, true);
        if (!header.equals("")) {
            if (customersInfo.length() > 0) {
                customersInfo.append("<br>");
            }
            customersInfo.append(header);
        }
        ReceiptFormatter.appendCustomerInfo(act, orderData,
                ReceiptFormatter.showCustomerName, ReceiptFormatter.showCustomerPhone,
                ReceiptFormatter.showCustomerAddress, ReceiptFormatter.showExtraInfo,
                customersInfo, true);

        // Order notes go into the same HTML block after the customer details, separated by <br>
        // when something comes before them.
        ReceiptFormatter.appendNotes(act, orderData, customersInfo);

        StringBuilder sb = new StringBuilder();

        // basic page info for html, top title etc
        ReceiptFormatter.appendHtmlHead(act, sb, ReceiptFormatter.fontSize, ReceiptFormatter.marginLeft, ReceiptFormatter.marginRight,
                ReceiptFormatter.marginTop, ReceiptFormatter.marginBottom, isPdf);

        // body user area
        sb.append("    <table>\n");
        if (ReceiptFormatter.showCompanyName) {
            sb.append("            <tr>\n" +
                    "                <td align=\"center\">\n" +
                    "                    <b>")
                    .append(ServerSync.getProjectAck())
                    .append("</b>\n" +
                            "                </td>\n" +
                            "            </tr>\n");
        }
        sb.append("            <tr>\n" +
                "                <td align=\"center\">\n" +
                "                    ")
                .append(customersInfo.toString())
                .append("\n" +
                        "                </td>\n" +
                        "            </tr>\n" +
                        "    </table>\n");
        // lines
        sb.append("<table>\n");

        // iTime holds today's date; formatItemLine adds each row's own time to it when showTime is
        // on.
        String iTime;
        boolean blFirst = true;
        iTime = DateRanges.today();


        for (Object dataRow : orderData) {
            Bundle bdl = (Bundle) dataRow;

            // Only rows whose statusDetail is exactly "0" are printed; rows without the key are
            // skipped because the default is "".
            if (!bdl.getString("statusDetail", "").equals("0")) {
                continue;
            }

            String miType = bdl.getString("miType", "1");
            // Only the first printed row gets a top border, which separates the lines from the
            // header table.
            sb.append("<tr><td").append(blFirst ? " style='border-top:solid 1px black;'" : "").append(">");
            // Rows of miType "3" print only their product text, centered and escaped, without
            // quantity or time.
            if (miType.equals("3")) {
                sb.append("<center>").append(htmlText(bdl.getString("product", ""), true)).append("</center>");
            } else {
                // Two spaces separate the time from the dash, and a single space separates the
                // quantity from the product.
                sb.append(formatItemLine(act, " " + " ", " ", iTime, bdl, true));
            }
            sb.append("</td></tr>\n");
            // Cleared after miType "3" rows too, so the border goes on whichever printed row comes
            // first.
            blFirst = false;
        }

        sb.append("</table>\n");

        // PDF output ends with a spacer div sized from marginBottom.
        if (isPdf) {
            appendBottomSpace(act, sb, 40);
        }

        sb.append("</body>\n" +
                "</html>");
        return sb;
    }

    /**
     * Builds one item line in this order: optional time, quantity, product, description, then menu
     * notes, with " - " between text parts. isOrderLine selects HTML mode, which bolds the
     * quantity, adds a dash after the time and escapes text. Example in text mode with showTime
     * off: quantity "2", product "Tea", description "no sugar" gives "2 Tea - no sugar".
     */
    public static String formatItemLine(BaseActivity act, String space, String notesSpace, String iTime, Bundle bdl, Boolean isOrderLine) {

        StringBuilder sb = new StringBuilder();
        if (ReceiptFormatter.showTime) {
            // The caller passes a date; the row's time is appended and the pair is parsed and
            // formatted. iTime is a local copy, so the caller's value is unchanged for the next
            // row.
            iTime += " " + bdl.getString("iTime");
            iTime = new DateRanges(iTime).formatDateTime(act);
            sb.append(iTime).append(space);
            if (isOrderLine) {
                sb.append("-");
            }
            sb.append(space);
        }

        if (isOrderLine) {
            sb.append("<B>");
            sb.append(AppUtils.formatNumberPlain(bdl.getString("quantity"), -1));
            sb.append("</B>");
        } else {
            sb.append(AppUtils.formatNumberPlain(bdl.getString("quantity"), -1));
        }

        sb.append(notesSpace);
        sb.append(htmlText(bdl.getString("product", ""), isOrderLine));

        // Read without a default, so null and empty descriptions are both left out.
        String desc = bdl.getString("description");
        if (desc != null && !desc.equals("")) {
            sb.append(" - ").append(htmlText(desc, isOrderLine));
        }


        // Menu notes come from the productNotes key and are added only when that setting is on and
        // the value is not empty.
        if (ReceiptFormatter.showMenuNotes) {
            String menuNotes = bdl.getString("productNotes");
            if (menuNotes != null && !menuNotes.equals("")) {
                sb.append(" - ").append(htmlText(menuNotes, isOrderLine));
            }
        }
        return sb.toString();
    }

    /**
     * Builds the kitchen ticket as fixed-width text with maxChar columns. It follows the same
     * steps as buildHtmlReceipt, but header and customer info use newlines instead of HTML, and
     * item text is not escaped.
     */
    public static String buildKitchenText(BaseActivity act, List orderData, int maxChar) {
        String iTime = DateRanges.today();
        ReceiptBuilder printer = new ReceiptBuilder(maxChar);

        // print top margin
        for (int iii = 0; iii < ReceiptFormatter.topMarginLines; iii++) {
            printer.newLine();
        }

        if (ReceiptFormatter.showCompanyName) {
            printer.appendCentered(ServerSync.getProjectAck());
        }

        StringBuilder customersInfo = new StringBuilder();
        String tableName = ((Bundle) orderData.get(0)).getString("tableName", "");
        // isBold false gives plain "Label:value" entries joined by newlines; isFirst true picks
        // the kitchen date variant.
        customersInfo.append(ReceiptFormatter.buildHeaderInfo(act, orderData, tableName, false, true));

        ReceiptFormatter.appendCustomerInfo(act, orderData,
                ReceiptFormatter.showCustomerName, ReceiptFormatter.showCustomerPhone,
                ReceiptFormatter.showCustomerAddress, ReceiptFormatter.showExtraInfo,
                customersInfo, false);
        // The combined header and customer text is written as one centered block only when
        // something was collected.
        if (customersInfo.length() > 0) {

            printer.appendCentered(customersInfo.toString());
        }

        // Order notes go on their own centered line after the header block.
        ReceiptFormatter.addNotesLine(act, orderData, printer);

        // body user area
        printer.appendWrapped(printer.divider());

        for (Object dataRow : orderData) {
            Bundle bdl = (Bundle) dataRow;

            // Same statusDetail "0" filter as the HTML ticket.
            if (!bdl.getString("statusDetail", "").equals("0")) {
                continue;
            }

            String miType = bdl.getString("miType", "1");
            if (miType.equals("3")) {
                printer.appendCentered(bdl.getString("product", ""));
            } else {
                // isOrderLine false gives plain text with a single space after the time and no
                // bold.
                printer.appendWrapped(formatItemLine(act, " ", " ", iTime, bdl, false));
            }
        }

        // add bottom margin
        for (int jjj = 0; jjj < ReceiptFormatter.bottomMarginLines; jjj++) {
            printer.newLine();
        }

        return printer.build();
    }

    /**
     * Builds the invoice HTML. It sizes the logo, builds the header block, then writes one item
     * row per line with an optional middle column. After that come the footer rows: subtotal,
     * after-subtotal lines, discount, tax-exclusive subtotal, tax, bold total, payments, receiving
     * and balance, then footers and QR code. Money totals are added up while the item rows are
     * written, and rows marked printAfterST are held back for the footer.
     */
    public static StringBuilder buildInvoiceHtml(BaseActivity act, RecordForm tpl, List orderData,
                                                 String tableName,
                                                 boolean isPdf) {
        // The logo height is a pixel value from the template. For PDF it is scaled by screen
        // density, and a zero or unparsable value leaves logoHeightCss empty.
        int hLogo = AppUtils.parseInteger(tpl.getFieldValue("logoHeight"));
        if (isPdf) {
            hLogo = scaleToDpi(act, hLogo);
        }
        if (hLogo > 0) {
            logoHeightCss = hLogo + "px";
        }

        int wLogo = AppUtils.parseInteger(tpl.getFieldValue("logoWidth"));
        if (isPdf) {
            wLogo = scaleToDpi(act, wLogo);
        }
        if (wLogo > 0) {
            logoWidthCss = wLogo + "px";
        }

        StringBuilder customersInfo = new StringBuilder();

        // Template header text comes first in the block, with its newlines turned into HTML
        // breaks.
        if (headers != null && !headers.equals("")) {
            customersInfo.append(headers.replace("\n", "<br>"));
        }

        // isFirst false gives the invoice variant: current print time and order time instead of
        // the kitchen date.
        String header = ReceiptFormatter.buildHeaderInfo(act, orderData, tableName, true, false);
        if (!header.equals("")) {
            if (customersInfo.length() > 0) {
                customersInfo.append("<br>");
            }
            customersInfo.append(header);
        }
        ReceiptFormatter.appendCustomerInfo(act, orderData,
                ReceiptFormatter.showCustomerName, ReceiptFormatter.showCustomerPhone,
                ReceiptFormatter.showCustomerAddress, ReceiptFormatter.showExtraInfo,
                customersInfo, true);

        ReceiptFormatter.appendNotes(act, orderData, customersInfo);

        String headerInfo = customersInfo.toString();

        // company name or logo
        if (showCompanyLogo) {
            showCompanyLogo = !companyLogo.equals("");
            if (!showCompanyLogo && !showCompanyName) {
                showCompanyName = true;
            }
        }
        StringBuilder companyLogoName = new StringBuilder();

        if (showCompanyLogo) {
            companyLogoName.append("<tr><td align=\"center\" valign=\"middle\">");
            companyLogoName.append("<img src=\"");
            companyLogoName.append(companyLogo);
            companyLogoName.append("\" height=\"");
            companyLogoName.append(logoHeightCss);
            companyLogoName.append("\"");

            companyLogoName.append("\" width=\"");
            companyLogoName.append(logoWidthCss);
            companyLogoName.append("\"");

            companyLogoName.append(" align=\"middle\">");
            companyLogoName.append("</td></tr>");
        }

        // The company name row comes under the logo row when both are shown.
        if (showCompanyName) {
            companyLogoName.append("<tr><td align=\"center\" valign=\"middle\">");
            companyLogoName.append("<b>");
            companyLogoName.append(ServerSync.getProjectAck());
            companyLogoName.append("</b>");
            companyLogoName.append("</td></tr>");
        }

        String companyLogoNameText = companyLogoName.toString();
        StringBuilder sb = new StringBuilder();

        // basic page info for html, top title etc
        ReceiptFormatter.appendHtmlHead(act, sb, ReceiptFormatter.fontSize, ReceiptFormatter.marginLeft, ReceiptFormatter.marginRight,
                ReceiptFormatter.marginTop, ReceiptFormatter.marginBottom, isPdf);

        // body user area
        sb.append("    <table>\n" +
                "                    " + companyLogoNameText + "\n" +
                "            <tr>\n" +
                "                <td align=\"center\">\n" +
                "                    " + headerInfo + "\n" +
                "                </td>\n" +
                "            </tr>\n" +
                "    </table>\n");
        // lines
        sb.append("<table><tbody>\n");
        // Counts only the rows printed in the item table, excluding after-subtotal rows; it feeds
        // the serial prefix and picks the first row for the top border.
        int iii = 0;
        // dSubtotal adds up lineAmount and dSubtax adds up taxAmount; dTax adds up each row's tax
        // through accumulateTax.
        double dSubtotal = 0d;
        double dSubtax = 0d;
        double dTax = 0d;

        // Lines marked printAfterST are kept here and printed among the footer rows after the
        // subtotal.
        ArrayList<Bundle> afterStList = new ArrayList<>();
        // Maps each tax rate string to the summed tax for that rate, for per-rate tax rows.
        HashMap<String, Double> taxList = new HashMap<>();

        for (Object dataRow : orderData) {
            Bundle bdl = (Bundle) dataRow;
            // A held-back row skips the item table and the totals here; its tax is added later in
            // the after-subtotal loop.
            if (bdl.getString("printAfterST", "").equals("1")) {
                afterStList.add(bdl);
                continue;
            }

            iii++;
            StringBuilder lineAlternative = new StringBuilder();
            // The serial prefix is the 1-based item position followed by a dash, e.g. "3-Soup".
            if (ReceiptFormatter.showSerial) {
                lineAlternative.append(AppUtils.formatDecimalPlain(iii, 0));
                lineAlternative.append("-");
            }
            lineAlternative.append(bdl.getString("product", ""));
            if (ReceiptFormatter.showOrderLineNotes) {
                String olNotes = bdl.getString("description", "");

                if (!olNotes.equals("")) {
                    lineAlternative.append(" - ");
                    lineAlternative.append(olNotes);
                }
            }

            if (ReceiptFormatter.showBarcode) {
                String bCode = bdl.getString("barcode", "");
                if (!bCode.equals("")) {
                    lineAlternative.append(" (");
                    lineAlternative.append(bCode);
                    lineAlternative.append(")");
                }
            }

            // The whole description cell, serial and barcode included, is HTML-escaped in one
            // step.
            sb.append("<tr><td")
                    .append(iii == 1 ? " style='border-top:solid 1px black;'" : "")
                    .append(">")
                    .append(htmlText(lineAlternative.toString(), true))
                    .append("</td>\n");

            // The middle column exists only when piece, price or line discount is shown. The
            // footer colSpan is derived from the same three flags.
            if (ReceiptFormatter.showPiece || ReceiptFormatter.showPrice || ReceiptFormatter.showLineDiscount) {
                StringBuilder sbTemp = new StringBuilder();
                // Only miType "1" rows fill the middle cell; other rows still get an empty cell so
                // the columns stay aligned.
                if (bdl.getString("miType", "1").equals("1")) {
                    String sQuantity = AppUtils.formatNumberPlain(bdl.getString("quantity"), -1);
                    String sPrice = AppUtils.formatNumberPlain(bdl.getString("price"), -1);
                    // With both piece and price on, the cell reads quantity x price, e.g. "2x5";
                    // with one of them it is that number plus a space, which the trim below
                    // removes.
                    if (ReceiptFormatter.showPiece && ReceiptFormatter.showPrice) {
                        sbTemp.append(sQuantity).append("x").append(sPrice);
                    } else {
                        if (ReceiptFormatter.showPiece) {
                            sbTemp.append(sQuantity);
                        } else if (ReceiptFormatter.showPrice) {
                            sbTemp.append(sPrice);
                        }
                        sbTemp.append(" ");
                    }

                    // A non-zero line discount is appended to the same cell.
                    if (ReceiptFormatter.showLineDiscount) {
                        double dLineDisc = AppUtils.parseNumber(bdl.getString("lineDiscount"));
                        if (dLineDisc != 0) {
                            sbTemp.append(AppUtils.formatDecimalPlain(dLineDisc, -1));
                        }
                    }
                }

                sb.append("<td align=\"right\"")
                        .append(iii == 1 ? " style='border-top:solid 1px black;'" : "")
                        .append(">")
                        .append(sbTemp.toString().trim())
                        .append("</td>\n");
            }

            // The amount column uses the default decimal count, unlike the middle column, which
            // passes -1.
            sb.append("<td align=\"right\"")
                    .append(iii == 1 ? " style='border-top:solid 1px black;'" : "")
                    .append(">")
                    .append(AppUtils.formatNumberPlain(bdl.getString("lineAmount"), AppUtils.defaultDecimals))
                    .append("</td></tr>\n");

            // add tax to total
            dSubtax += AppUtils.parseNumber(bdl.getString("taxAmount"));
            dSubtotal += AppUtils.parseNumber(bdl.getString("lineAmount"));

            dTax += accumulateTax(taxList, bdl);
        }

        // Holds the top-border style for the first footer row. Each footer block clears it after
        // writing, so the border appears once between items and footers.
        String normalLineStyle = " style='border-top:solid 1px black;'";

        // The order total and discount come from the first row. A missing discount parses from
        // "0", and a missing amount from "".
        double dOTotal = AppUtils.parseNumber(((Bundle) orderData.get(0)).getString("amount", ""));
        double dDiscount = AppUtils.parseNumber(((Bundle) orderData.get(0)).getString("discount", "0"));

        // Footers for invoice
        int colsCount;
        // Example: with showPrice on, colsCount is 2 and colSpan becomes " colspan=2", so each
        // footer amount spans the middle and amount columns; with all three flags off there is no
        // colspan.
        if (showPiece || showPrice || showLineDiscount) {
            colsCount = 2;
        } else {
            colsCount = 1;
        }
        String colSpan = colsCount > 1 ? " colspan=" + colsCount : "";


        // The item subtotal row appears only when a discount or after-subtotal lines follow, since
        // otherwise it would repeat the total.
        if (dDiscount != 0 || afterStList.size() > 0) {
            sb.append(amountRowHtml(normalLineStyle, colSpan, !subtotalLabel.equals("") ? subtotalLabel : act.getString(R.string.subtotal), AppUtils.formatDecimalPlain(dSubtotal, AppUtils.defaultDecimals)));
            normalLineStyle = "";
        }

        // Each after-subtotal line becomes a caption and amount row, and its tax is added to the
        // sums used for the tax rows.
        for (Bundle bundle : afterStList) {
            sb.append(amountRowHtml(normalLineStyle, colSpan, htmlText(bundle.getString("product"), true), AppUtils.formatNumberPlain(bundle.getString("lineAmount"), AppUtils.defaultDecimals)));
            // add tax to total
            dSubtax += AppUtils.parseNumber(bundle.getString("taxAmount"));
            dTax += accumulateTax(taxList, bundle);
            normalLineStyle = "";
        }

        // The discount shows as the stored value, with no sign change.
        if (dDiscount != 0) {
            sb.append(amountRowHtml(normalLineStyle, colSpan, !discountLabel.equals("") ? discountLabel : act.getString(R.string.discount), AppUtils.formatDecimalPlain(dDiscount, AppUtils.defaultDecimals)));
            normalLineStyle = "";
        }

        // A tax-exclusive subtotal is shown when the rounded taxAmount sum plus tax equals the
        // order total and there is tax. Example: taxAmount sum 100, tax 18, amount 118 gives a
        // subtotal row of 100; a discounted amount such as 110 does not match, so the row is left
        // out.
        double dCalculatedTotal = AppUtils.roundDefault(dSubtax + dTax);
        if (dCalculatedTotal == dOTotal && dTax > 0) {
            sb.append(amountRowHtml(normalLineStyle, colSpan, !subtotalLabel.equals("") ? subtotalLabel : act.getString(R.string.subtotal), AppUtils.formatDecimalPlain(dSubtax, AppUtils.defaultDecimals)));
            normalLineStyle = "";
        }

        // Tax is shown in one of three ways: one row per rate, a total split over two rows, or one
        // row for the whole amount.
        if (dTax > 0 && showTax) {
            String[] taxNames;
            String taxName2 = taxName;
            // A caption list with newlines is split per line, otherwise per comma, so "A,B" and
            // "A\nB" both give two captions.
            if (taxName2.contains("\n")) {
                taxNames = taxName2.split("\n");
            } else {
                taxNames = taxName2.split(",");
            }

            // One row per rate in taxList, labelled by findTaxRateLabel. HashMap iteration order
            // is unspecified, so rates are not sorted, and only the first row gets the border
            // style.
            if (printTaxRates) {
                boolean first = true;
                for (String entry : taxList.keySet()) {
                    String taxLine = findTaxRateLabel(taxNames, entry);

                    sb.append(taxRowHtml(first, taxLine, AppUtils.formatDecimalPlain(taxList.get(entry), AppUtils.defaultDecimals), normalLineStyle, colSpan));
                    first = false;
                }
            } else if (showTaxOnTwoLines) {
                double dTax31 = AppUtils.roundDefault(dTax / 2d);
                StringBuilder taxName1 = new StringBuilder();
                taxName1.append("        <tr>\n" +
                        "            <td" + normalLineStyle + ">\n" +
                        "                ");
                if (taxNames.length > 0 && !taxNames[0].equals("")) {
                    taxName1.append(taxNames[0]);
                } else if (!taxLabel.equals("")) {
                    taxName1.append(taxLabel);
                } else {
                    taxName1.append(act.getString(R.string.tax));
                }
                taxName1.append("\n" +
                        "            </td>\n" +
                        "            <td align=\"right\"").append(normalLineStyle).append(colSpan)
                        .append(">\n" +
                                "                ").append(AppUtils.formatDecimalPlain(dTax31, AppUtils.defaultDecimals)).append("\n" +
                                "            </td>\n" +
                                "        </tr>\n");
                sb.append(taxName1.toString());
                // The builder is cleared and reused for the second row, which gets no border
                // style.
                taxName1.setLength(0);

                // 2. row under first row
                taxName1.append("        <tr>\n" +
                        "            <td>\n" +
                        "                ");
                if (taxNames.length > 1 && !taxNames[1].equals("")) {
                    taxName1.append(taxNames[1]);
                } else if (!taxLabel.equals("")) {
                    taxName1.append(taxLabel);
                } else {
                    taxName1.append(act.getString(R.string.tax));
                }
                taxName1.append("\n" +
                        "            </td>\n" +
                        "            <td align=\"right\"").append(colSpan).append(">\n" +
                        "                ").append(AppUtils.formatDecimalPlain(dTax31, AppUtils.defaultDecimals)).append("\n" +
                        "            </td>\n" +
                        "        </tr>\n");
                sb.append(taxName1.toString());
            } else {
                String taxCaption;
                if (taxName.equals("")) {
                    if (!taxLabel.equals("")) {
                        taxCaption = taxLabel;
                    } else {
                        taxCaption = act.getString(R.string.tax);
                    }
                } else {
                    taxCaption = taxName;
                }
                sb.append(taxRowHtml(true, taxCaption, AppUtils.formatDecimalPlain(dTax, AppUtils.defaultDecimals), normalLineStyle, colSpan));
            }
            normalLineStyle = "";
        }

        // The total is always written, in bold with the currency symbol, using the stored order
        // amount rather than the sums added up above.
        appendBoldRow(sb, normalLineStyle, !totalLabel.equals("") ? totalLabel : act.getString(R.string.total), dOTotal, colSpan);

        // pType holds one "name:amount" entry per line, e.g. "Cash:50\nCard:68" gives two rows.
        // Empty lines and entries without a colon are skipped, and a name is HTML-escaped.
        if (showPaymentType) {
            String paymentTypesStr = ((Bundle) orderData.get(0)).getString("pType", "");

            if (!paymentTypesStr.equals("")) {
                String[] paymentTypesArr = paymentTypesStr.split("\n");
                for (String pTypeL : paymentTypesArr) {
                    if (!pTypeL.equals("")) {
                        String[] pTypeInfo = pTypeL.split(":");
                        if (pTypeInfo.length >= 2) {
                            appendPlainRow(sb, normalLineStyle, htmlText(pTypeInfo[0], true), AppUtils.parseNumber(pTypeInfo[1]), colSpan);
                        }
                    }
                }
            }
        }

        // Receiving and balance rows are written only when their parsed values are above zero.
        if (showReceiving) {
            double dReceiving = AppUtils.parseNumber(((Bundle) orderData.get(0)).getString("receiving", ""));

            if (dReceiving > 0) {
                appendPlainRow(sb, normalLineStyle, !receivingLabel.equals("") ? receivingLabel : act.getString(R.string.receiving), dReceiving, colSpan);
            }
        }

        if (showBalance) {
            double dBalance = AppUtils.parseNumber(((Bundle) orderData.get(0)).getString("balance", ""));

            if (dBalance > 0) {
                appendPlainRow(sb, normalLineStyle, !balanceLabel.equals("") ? balanceLabel : act.getString(R.string.balancePU), dBalance, colSpan);
            }
        }


        sb.append("</tbody></table>\n");

        // The closing table is written when footers text or a QR image exists.
        if ((footers != null && !footers.trim().equals("")) || !companyQrCode.trim().equals("")) {
            sb.append("    <table>\n");
            if (footers != null && !footers.trim().equals("")) {
                sb.append("            <tr>\n" +
                        "                <td align=\"center\">\n" +
                        "                    ").append(footers.replace("\n", "<br>")).append("\n" +
                        "                </td>\n" +
                        "            </tr>\n");
            }
            // The QR image uses the logo width and an automatic height, so its size follows the
            // logo width setting.
            if (!companyQrCode.trim().equals("")) {

                sb.append("<tr><td align=\"center\" valign=\"middle\">");
                sb.append("<img src=\"");
                sb.append(companyQrCode);
                sb.append("\" width=\"");
                sb.append(logoWidthCss);
                sb.append("\"");

                sb.append("\" height=\"");
                sb.append("auto");
                sb.append("\"");

                sb.append(" align=\"middle\"");

                sb.append(" style=\"margin-top:10px\">");
                sb.append("</td></tr>");
            }
            sb.append("    </table>\n");
        }

        // PDF output gets the bottom spacer div before the body closes.
        if (isPdf) {
            appendBottomSpace(act, sb, 30);
        }

        sb.append("</body>\n" +
                "</html>");
        return sb;

    }

    /**
     * Returns the invoice as plain text without top or bottom margin lines. It loads template row
     * rid "1" into the settings and applies line merging, then forces the company name on for this
     * output. An empty order shows the no-data toast and returns "".
     */
    public static String buildPrintText(BaseActivity act, List orderData, String tableName) {
        if (!checkDataOrToast(act, orderData)) {
            return "";
        }
        RecordForm tpl = ServerSync.getUserProjectField("cafPrint");
        // The template must have a row with rid "1"; its values become the static settings through
        // loadSettings.
        tpl.loadState((Bundle) tpl.loadResult().getRowsWhere("rid", "1").get(0));
        loadSettings(tpl);

        orderData = buildPrintRows(orderData);
        RecordForm cafBtPrinters = ServerSync.getUserProjectField("cafBtPrinters");
        cafBtPrinters.loadState((Bundle) cafBtPrinters.loadResult().getRowsWhere("rid", "1").get(0));
        ReceiptFormatter.showCompanyName = true;
        return buildInvoiceText(act, orderData, tableName, PrinterSettings.getMaxChar(), false);
    }

    /**
     * Builds the invoice as fixed-width text with maxChar columns. Unlike the HTML table, quantity
     * and price go in front of the product name, and the amount is right-aligned on the last text
     * line. full controls the top and bottom margin lines. Totals, after-subtotal rows and tax
     * modes follow the same rules as buildInvoiceHtml.
     */
    public static String buildInvoiceText(BaseActivity act, List orderData,
                                          String tableName, int maxChar,
                                          Boolean full) {
        ReceiptBuilder printer = new ReceiptBuilder(maxChar);
        String alternativeSpace = " ";

        // print top margin
        if (full) {
            for (int iii = 0; iii < topMarginLines; iii++) {
                printer.newLine();
            }
        }

        if (ReceiptFormatter.showCompanyName) {
            printer.appendCentered(ServerSync.getProjectAck());
        }

        // headers is centered as is, even when empty.
        printer.appendCentered(headers);

        StringBuilder customersInfo = new StringBuilder();
        customersInfo.append(ReceiptFormatter.buildHeaderInfo(act, orderData, tableName, false, false));

        ReceiptFormatter.appendCustomerInfo(act, orderData,
                ReceiptFormatter.showCustomerName, ReceiptFormatter.showCustomerPhone,
                ReceiptFormatter.showCustomerAddress, ReceiptFormatter.showExtraInfo,
                customersInfo, false);
        if (customersInfo.length() > 0) {
            printer.appendCentered(customersInfo.toString());
        }

        ReceiptFormatter.addNotesLine(act, orderData, printer);

        // body user area
        printer.appendWrapped(printer.divider());

        // Here the serial counter goes up only when showSerial is on, since it is used only for
        // the prefix.
        int iii = 0;
        double dSubtotal = 0d;
        double dSubtax = 0d;
        double dTax = 0d;
        ArrayList<Bundle> afterStList = new ArrayList<>();
        HashMap<String, Double> taxList = new HashMap<>();

        for (Object dataRow : orderData) {
            Bundle bdl = (Bundle) dataRow;
            if (bdl.getString("printAfterST", "").equals("1")) {

                afterStList.add(bdl);
                continue;
            }

            StringBuilder lineAlternative = new StringBuilder();
            if (ReceiptFormatter.showSerial) {
                iii++;
                lineAlternative.append(AppUtils.formatDecimalPlain(iii, 0));
                lineAlternative.append("- ");
            }
            // For miType "1" rows the prefix is quantity x price or one of them, then a non-zero
            // line discount, trimmed and followed by a space; e.g. "2x5 Tea".
            if (bdl.getString("miType", "1").equals("1")) {
                StringBuilder sbTemp = new StringBuilder();
                String sQuantity = AppUtils.formatNumberPlain(bdl.getString("quantity"), -1);
                String sPrice = AppUtils.formatNumberPlain(bdl.getString("price"), -1);
                if (ReceiptFormatter.showPiece && ReceiptFormatter.showPrice) {
                    sbTemp.append(sQuantity).append("x").append(sPrice);
                } else {
                    if (ReceiptFormatter.showPiece) {
                        sbTemp.append(sQuantity);
                    } else if (ReceiptFormatter.showPrice) {
                        sbTemp.append(sPrice);
                    }
                    sbTemp.append(alternativeSpace);
                }

                if (ReceiptFormatter.showLineDiscount) {
                    double dLineDisc = AppUtils.parseNumber(bdl.getString("lineDiscount"));
                    if (dLineDisc != 0) {
                        sbTemp.append(AppUtils.formatDecimalPlain(dLineDisc, -1));
                    }
                }
                lineAlternative.append(sbTemp.toString().trim()).append(alternativeSpace);
            }
            lineAlternative.append(bdl.getString("product", ""));
            if (ReceiptFormatter.showOrderLineNotes) {
                String olNotes = bdl.getString("description", "");

                if (!olNotes.equals("")) {
                    lineAlternative.append(" - ");
                    lineAlternative.append(olNotes);
                }
            }

            if (ReceiptFormatter.showBarcode) {
                String bCode = bdl.getString("barcode", "");
                if (!bCode.equals("")) {
                    lineAlternative.append(" (");
                    lineAlternative.append(bCode);
                    lineAlternative.append(")");
                }
            }
            String qAmount = AppUtils.formatNumberPlain(bdl.getString("lineAmount"), AppUtils.defaultDecimals);
            String lineText1 = lineAlternative.toString();
            int lines = (int) (Math.floor(lineText1.length() / maxChar) + 1);
            if (lines > 1) {
                lines--;
                int linesChar = lines * maxChar;
                String lineText1Beginning = lineText1.substring(0, linesChar);
                printer.appendWrapped(lineText1Beginning);
                lineText1 = lineText1.substring(linesChar);
            }

            // The amount shares the line only if at least two spaces still fit. Example with
            // maxChar 32: 25 text characters and "12.50" need 32, which fits; 26 characters move
            // the amount to its own right-aligned line.
            if (lineText1.length() + qAmount.length() + 2 > maxChar) {
                printer.appendWrapped(lineText1);
                printer.appendRight(qAmount);
            } else {
                // diff is the width left after the text, and the amount with its two-space gap is
                // right-aligned inside it.
                int diff = maxChar - lineText1.length();
                printer.appendWrapped(lineText1 + printer.rightAlignTo("  " + qAmount, diff));
            }

            // add tax to total
            dSubtax += AppUtils.parseNumber(bdl.getString("taxAmount"));
            dSubtotal += AppUtils.parseNumber(bdl.getString("lineAmount"));

            dTax += accumulateTax(taxList, bdl);

        }

        // The order total and discount come from the first row, as in the HTML invoice.
        double dOTotal = AppUtils.parseNumber(((Bundle) orderData.get(0)).getString("amount", ""));
        double dDiscount = AppUtils.parseNumber(((Bundle) orderData.get(0)).getString("discount", "0"));

        // Footers for invoice
        printer.appendWrapped(printer.divider());

        // Same rule as the HTML invoice: the item subtotal shows only when a discount or
        // after-subtotal lines follow.
        if (dDiscount != 0 || afterStList.size() > 0) {
            addJustifiedLine(maxChar, printer, !subtotalLabel.equals("") ? subtotalLabel : act.getString(R.string.subtotal), AppUtils.formatDecimalPlain(dSubtotal, AppUtils.defaultDecimals));
        }
        // After-subtotal lines print as justified caption and amount lines and add to the tax
        // sums, not to dSubtotal.
        for (Bundle bundle : afterStList) {
            String qAmount = AppUtils.formatNumberPlain(bundle.getString("lineAmount"), AppUtils.defaultDecimals);
            addJustifiedLine(maxChar, printer, bundle.getString("product", ""), qAmount);

            dSubtax += AppUtils.parseNumber(bundle.getString("taxAmount"));
            dTax += accumulateTax(taxList, bundle);

        }


        if (dDiscount != 0) {
            addJustifiedLine(maxChar, printer, !discountLabel.equals("") ? discountLabel : act.getString(R.string.discount), AppUtils.formatDecimalPlain(dDiscount, AppUtils.defaultDecimals));
        }

        // Same tax-exclusive subtotal check as the HTML invoice: rounded taxAmount sum plus tax
        // must equal the order total.
        double dCalculatedTotal = AppUtils.roundDefault(dSubtax + dTax);
        if (dCalculatedTotal == dOTotal && dTax > 0) {
            addJustifiedLine(maxChar, printer, !subtotalLabel.equals("") ? subtotalLabel : act.getString(R.string.subtotal), AppUtils.formatDecimalPlain(dSubtax, AppUtils.defaultDecimals));
        }

        if (dTax > 0 && showTax) {
            String taxName1 = taxName;
            String[] taxNames;
            if (taxName1.contains("\n")) {
                taxNames = taxName1.split("\n");
            } else {
                taxNames = taxName1.split(",");
            }

            // One justified line per rate, in HashMap iteration order.
            if (printTaxRates) {
                for (String entry : taxList.keySet()) {
                    String taxLine = findTaxRateLabel(taxNames, entry);
                    addJustifiedLine(maxChar, printer, taxLine, AppUtils.formatDecimalPlain(taxList.get(entry), AppUtils.defaultDecimals));
                }
            } else if (showTaxOnTwoLines) {
                // Both lines show the same rounded half of the total tax, formatted once.
                String dTax31 = AppUtils.formatDecimalPlain(AppUtils.roundDefault(dTax / 2), AppUtils.defaultDecimals);
                String taxName2;
                if (taxNames.length > 0 && !taxNames[0].equals("")) {
                    taxName2 = taxNames[0];
                } else if (!taxLabel.equals("")) {
                    taxName2 = taxLabel;
                } else {
                    taxName2 = act.getString(R.string.tax);
                }
                addJustifiedLine(maxChar, printer, taxName2, dTax31);

                if (taxNames.length > 1 && !taxNames[1].equals("")) {
                    taxName2 = taxNames[1];
                } else if (!taxLabel.equals("")) {
                    taxName2 = taxLabel;
                } else {
                    taxName2 = act.getString(R.string.tax);
                }
                addJustifiedLine(maxChar, printer, taxName2, dTax31);
            } else {
                String taxCaption1;
                if (taxName.equals("")) {
                    if (!taxLabel.equals("")) {
                        taxCaption1 = taxLabel;
                    } else {
                        taxCaption1 = act.getString(R.string.tax);
                    }
                } else {
                    taxCaption1 = taxName;
                }

                addJustifiedLine(maxChar, printer, taxCaption1, AppUtils.formatDecimalPlain(dTax, AppUtils.defaultDecimals));
            }
        }

        // The total goes through addPriceLine, so it gets the currency symbol with some signs
        // removed.
        String strTotal = !totalLabel.equals("") ? totalLabel : act.getString(R.string.total);
        addPriceLine(maxChar, printer, strTotal, dOTotal);

        if (showPaymentType) {
            String paymentTypesStr = ((Bundle) orderData.get(0)).getString("pType", "");

            if (!paymentTypesStr.equals("")) {
                String[] paymentTypesArr = paymentTypesStr.split("\n");
                for (String pTypeL : paymentTypesArr) {
                    if (!pTypeL.equals("")) {
                        String[] pTypeInfo = pTypeL.split(":");
                        if (pTypeInfo.length >= 2) {
                            // Payment names are printed raw here because text output needs no
                            // escaping.
                            addPriceLine(maxChar, printer, pTypeInfo[0], AppUtils.parseNumber(pTypeInfo[1]));
                        }
                    }
                }
            }
        }

        if (showReceiving) {
            double dReceiving = AppUtils.parseNumber(((Bundle) orderData.get(0)).getString("receiving", ""));

            if (dReceiving > 0) {
                addPriceLine(maxChar, printer, !receivingLabel.equals("") ? receivingLabel : act.getString(R.string.receiving), dReceiving);
            }
        }

        if (showBalance) {
            double dBalance = AppUtils.parseNumber(((Bundle) orderData.get(0)).getString("balance", ""));

            if (dBalance > 0) {
                addPriceLine(maxChar, printer, !balanceLabel.equals("") ? balanceLabel : act.getString(R.string.balancePU), dBalance);
            }
        }

        // A blank line separates the money lines from the centered footer text.
        printer.newLine();
        printer.appendCentered(footers);

        // add bottom margin
        if (full) {
            for (int jjj = 0; jjj < bottomMarginLines; jjj++) {
                printer.newLine();
            }
        }

        return printer.build();
    }

    /**
     * Copies the print template's current field values into the static settings. Booleans become
     * true only for the exact value "1", and a few settings read differently named fields
     * (barcode, showCustomerPhone1, showExtraInf). The logo sizes are cleared here so each invoice
     * build recomputes them.
     */
    public static void loadSettings(RecordForm tpl) {

        currencySymbol = tpl.getFieldValue("currencySymbol");

        headers = tpl.getFieldValue("headers");
        showTableName = tpl.getFieldValue("showTableName").equals("1");
        showInvoiceId = tpl.getFieldValue("showInvoiceId").equals("1");
        showTime = tpl.getFieldValue("showTime").equals("1");
        showOrderTime = tpl.getFieldValue("showOrderTime").equals("1");
        showDateForKitchen = tpl.getFieldValue("showDateForKitchen").equals("1");
        showWaiterName = tpl.getFieldValue("showWaiterName").equals("1");
        showOrderNotes = tpl.getFieldValue("showOrderNotes").equals("1");
        showOrderLineNotes = tpl.getFieldValue("showOrderLineNotes").equals("1");
        showBarcode = tpl.getFieldValue("barcode").equals("1");
        showSerial = tpl.getFieldValue("showSerial").equals("1");
        showPiece = tpl.getFieldValue("showPiece").equals("1");
        showPrice = tpl.getFieldValue("showPrice").equals("1");
        footers = tpl.getFieldValue("footers");
        showCompanyName = tpl.getFieldValue("showCompanyName").equals("1");
        showCustomerName = tpl.getFieldValue("showCustomerName").equals("1");
        showCustomerPhone = tpl.getFieldValue("showCustomerPhone1").equals("1");
        showCustomerAddress = tpl.getFieldValue("showCustomerAddress").equals("1");
        showExtraInfo = tpl.getFieldValue("showExtraInf").equals("1");
        showLineDiscount = tpl.getFieldValue("showLineDiscount").equals("1");
        showOrderId = tpl.getFieldValue("showOrderId").equals("1");
        fontSize = tpl.getFieldValue("fontSize");
        marginLeft = tpl.getFieldValue("marginLeft");
        marginRight = tpl.getFieldValue("marginRight");
        marginTop = tpl.getFieldValue("marginTop");
        marginBottom = tpl.getFieldValue("marginBottom");
        // Margin line counts are parsed as integers for the text receipts.
        topMarginLines = AppUtils.parseInteger(tpl.getFieldValue("marginTopT"));
        bottomMarginLines = AppUtils.parseInteger(tpl.getFieldValue("marginBottomT"));
        taxName = tpl.getFieldValue("taxName");
        showPaymentType = tpl.getFieldValue("showPaymentType").equals("1");
        showTimeReady = tpl.getFieldValue("showTimeReady").equals("1");
        showDeliveryPerson = tpl.getFieldValue("showDeliveryPerson").equals("1");
        showTax = tpl.getFieldValue("showTax").equals("1");
        showTaxOnTwoLines = tpl.getFieldValue("showTaxOnTwoLines").equals("1");
        printTaxRates = tpl.getFieldValue("printTaxRates").equals("1");
        showCompanyLogo = tpl.getFieldValue("showCompanyLogo").equals("1");
        companyLogo = tpl.getFieldValue("companyLogo");
        companyQrCode = tpl.getFieldValue("companyQrCode");
        showReceiving = tpl.getFieldValue("showReceiving").equals("1");
        showBalance = tpl.getFieldValue("showBalance").equals("1");
        showPersonCount = tpl.getFieldValue("showPersonCount").equals("1");
        showMenuNotes = tpl.getFieldValue("showMenuNotes").equals("1");
        printFromKitchen = tpl.getFieldValue("printFromKitchen").equals("1");
        printWhenSaved = tpl.getFieldValue("printWhenSaved").equals("1");
        // Cleared here because buildInvoiceHtml sets them only for positive sizes; a value from an
        // earlier template would otherwise carry over.
        logoHeightCss = "";
        logoWidthCss = "";
        mergeSameOrderLines = tpl.getFieldValue("mergeSameOrderLines").equals("1");

        // Captions come from s-prefixed template fields; empty captions make the builders fall
        // back to string resources.
        orderIdLabel = tpl.getFieldValue("sorder_id");
        invoiceIdLabel = tpl.getFieldValue("sinvoice_id");
        tableLabel = tpl.getFieldValue("stable");
        dateLabel = tpl.getFieldValue("sdate");
        timeLabel = tpl.getFieldValue("stime");
        orderTimeLabel = tpl.getFieldValue("sorder_time");
        customerLabel = tpl.getFieldValue("scustomer");
        waiterLabel = tpl.getFieldValue("swaiter");
        timeReadyLabel = tpl.getFieldValue("stime_ready");
        deliveryPersonLabel = tpl.getFieldValue("sdelivery_person");
        personCountLabel = tpl.getFieldValue("sperson_count");
        notesLabel = tpl.getFieldValue("snotes");
        discountLabel = tpl.getFieldValue("sdiscount");
        subtotalLabel = tpl.getFieldValue("ssubtotal");
        taxLabel = tpl.getFieldValue("stax");
        totalLabel = tpl.getFieldValue("stotal");
        receivingLabel = tpl.getFieldValue("sreceiving");
        balanceLabel = tpl.getFieldValue("sbalancePU");
    }

    /**
     * Returns the rows unchanged unless mergeSameOrderLines is on. Otherwise it groups them in a
     * temporary printTemp table by product and price, adding description when line notes are
     * shown, so lines that differ only in notes stay separate.
     */
    public static List buildPrintRows(List orderData) {
        if (!mergeSameOrderLines) {
            return orderData;
        }
        // merge lines that share product and price (and line notes, if shown)
        String[] mergedColumns = {"tax", "taxRate/first", "taxAmount", "lineDiscount", "quantity", "lineAmount", "table_rid/first",
                "invoiceId/first", "amount/first", "discount/first", "iUsr/first", "rid/first", "customer/first",
                "phone1/first", "address/first", "extraInf/first", "pType/first", "delivery/first",
                "deliveryPhone/first", "receiving/first", "balance/first", "personCount/first", "oNotes/first",
                "oTime/first", "barcode/first", "miType/first", "ptRid/first", "iTime/first"};
        String[] keyColumns;
        if (showOrderLineNotes) {
            keyColumns = new String[]{"product", "price", "description"};
        } else {
            keyColumns = new String[]{"product", "price"};
        }
        return ServerSync.getDataStore().newTable("printTemp").setRows(orderData)
                .groupBy("printGroup", keyColumns, keyColumns, mergedColumns).getRows();
    }

    /**
     * Builds the header entries, each added only when its setting is on and its value is present,
     * and joined by the separator only after the first entry. isBold selects HTML (<br>, bold
     * labels, escaped values) or text (newlines, "Label:value"). isFirst selects the kitchen
     * variant, which shows the order date, or the invoice variant, which shows current and order
     * times. Example text output: "Table:T5\nWaiter:Ann".
     */
    public static String buildHeaderInfo(BaseActivity act, List orderData, String tableName, Boolean isBold, Boolean isFirst) {
        String s1 = "";
        String br = isBold ? "<br>" : "\n";
        StringBuilder customersInfo = new StringBuilder();
        if (ReceiptFormatter.showTableName) {
            // The table entry is shown only for orders with a table_rid other than "" and "0".
            String tableRid = ((Bundle) orderData.get(0)).getString("table_rid", "");
            if (!tableRid.equals("") && !tableRid.equals("0")) {
                if (isBold) {
                    customersInfo.append("<b>");
                }
                customersInfo.append(!ReceiptFormatter.tableLabel.equals("") ? ReceiptFormatter.tableLabel : act.getString(R.string.table));
                customersInfo.append(":");
                if (isBold) {
                    customersInfo.append("</b> ");
                }

                // The table name comes from the caller, not from the row.
                customersInfo.append(htmlText(tableName, isBold));
            }
        }

        if (ReceiptFormatter.showInvoiceId) {
            String invoiceId = ((Bundle) orderData.get(0)).getString("invoiceId", "");
            if (!invoiceId.equals("") && !invoiceId.equals("0")) {
                if (customersInfo.length() > 0) {
                    customersInfo.append(br);
                }
                if (isBold) {
                    customersInfo.append("<b>");
                }
                customersInfo.append(!ReceiptFormatter.invoiceIdLabel.equals("") ? ReceiptFormatter.invoiceIdLabel : act.getString(R.string.invoice_id));
                customersInfo.append(":");
                if (isBold) {
                    customersInfo.append("</b> ");
                }

                // The invoice entry, like the table entry, is skipped when the invoiceId is "" or
                // "0".
                customersInfo.append(AppUtils.formatWholeString(invoiceId));
            }
        }

        if (isFirst) {
            // The kitchen variant shows the order date from oDate.
            if (ReceiptFormatter.showDateForKitchen) {
                if (customersInfo.length() > 0) {
                    customersInfo.append(br);
                }
                if (isBold) {
                    customersInfo.append("<b>");
                }
                customersInfo.append(!ReceiptFormatter.dateLabel.equals("") ? ReceiptFormatter.dateLabel : act.getString(R.string.date));
                customersInfo.append(":");
                if (isBold) {
                    customersInfo.append("</b> ");
                }
                customersInfo.append(new DateRanges(((Bundle) orderData.get(0)).getString("oDate", "")).formatDate(act));
            }
        } else {
            if (ReceiptFormatter.showTime) {
                if (customersInfo.length() > 0) {
                    customersInfo.append(br);
                }
                if (isBold) {
                    customersInfo.append("<b>");
                }
                customersInfo.append(!ReceiptFormatter.timeLabel.equals("") ? ReceiptFormatter.timeLabel : act.getString(R.string.time));
                customersInfo.append(":");
                if (isBold) {
                    customersInfo.append("</b> ");
                }
                // This is the time of printing, not the time of the order.
                customersInfo.append(new DateRanges(DateRanges.now()).formatTime(act));
            }

            if (ReceiptFormatter.showOrderTime) {
                if (customersInfo.length() > 0) {
                    customersInfo.append(br);
                }
                if (isBold) {
                    customersInfo.append("<b>");
                }
                customersInfo.append(!ReceiptFormatter.orderTimeLabel.equals("") ? ReceiptFormatter.orderTimeLabel : act.getString(R.string.order_time));
                customersInfo.append(":");
                if (isBold) {
                    customersInfo.append("</b> ");
                }
                // The order time is taken from the first row's iTime.
                customersInfo.append(new DateRanges(((Bundle) orderData.get(0)).getString("iTime", "")).formatTime(act));
            }
        }

        if (ReceiptFormatter.showWaiterName) {
            if (customersInfo.length() > 0) {
                customersInfo.append(br);
            }

            // The waiter's user code is swapped for their display name from masUsersList when a
            // match is found. If there is no match or the lookup throws, the raw code is printed
            // instead.
            String iUsr = ((Bundle) orderData.get(0)).getString("iUsr");
            try {
                List listItems = ServerSync.getDataStore().getTable("masUsersList").getRowsWhere("usr", iUsr);
                if (listItems.size() > 0) {
                    iUsr = ((Bundle) listItems.get(0)).getString("ack");
                }
            } catch (Exception ignored) {
            }

            if (isBold) {
                customersInfo.append("<b>");
            }
            customersInfo.append(!ReceiptFormatter.waiterLabel.equals("") ? ReceiptFormatter.waiterLabel : act.getString(R.string.waiter));
            customersInfo.append(":");
            if (isBold) {
                customersInfo.append("</b> ");
            }
            customersInfo.append(htmlText(iUsr, isBold));
        }

        if (ReceiptFormatter.showTimeReady) {
            // Time-ready is shown only when the order has one, formatted as a time.
            s1 = ((Bundle) orderData.get(0)).getString("timeReady", "");

            if (!s1.equals("")) {
                if (customersInfo.length() > 0) {
                    customersInfo.append(br);
                }
                if (isBold) {
                    customersInfo.append("<b>");
                }
                customersInfo.append(!ReceiptFormatter.timeReadyLabel.equals("") ? ReceiptFormatter.timeReadyLabel : act.getString(R.string.time_to_be_ready));
                customersInfo.append(":");
                if (isBold) {
                    customersInfo.append("</b> ");
                }
                customersInfo.append(new DateRanges(s1).formatTime(act));
            }
        }

        if (ReceiptFormatter.showDeliveryPerson) {
            String deliveryPerson = ((Bundle) orderData.get(0)).getString("delivery", "");
            if (!deliveryPerson.equals("")) {
                if (customersInfo.length() > 0) {
                    customersInfo.append(br);
                }
                if (isBold) {
                    customersInfo.append("<b>");
                }
                customersInfo.append(!ReceiptFormatter.deliveryPersonLabel.equals("") ? ReceiptFormatter.deliveryPersonLabel : act.getString(R.string.delivery_person));
                customersInfo.append(":");
                if (isBold) {
                    customersInfo.append("</b> ");
                }
                customersInfo.append(htmlText(deliveryPerson, isBold));

                // The delivery phone goes on its own line under the delivery person, without a
                // label.
                deliveryPerson = ((Bundle) orderData.get(0)).getString("deliveryPhone", "");
                if (!deliveryPerson.equals("")) {
                    customersInfo.append(br);
                    customersInfo.append(htmlText(deliveryPerson, isBold));
                }
            }
        }

        // The person count shows only for table orders; a missing or "0" count shows as "1".
        if (ReceiptFormatter.showPersonCount) {
            String tableRid = ((Bundle) orderData.get(0)).getString("table_rid", "");
            if (!tableRid.equals("") && !tableRid.equals("0")) {
                s1 = ((Bundle) orderData.get(0)).getString("personCount", "");
                if (s1.equals("") || s1.equals("0")) {
                    s1 = "1";
                }
                if (customersInfo.length() > 0) {
                    customersInfo.append(br);
                }
                if (isBold) {
                    customersInfo.append("<b>");
                }
                customersInfo.append(!ReceiptFormatter.personCountLabel.equals("") ? ReceiptFormatter.personCountLabel : act.getString(R.string.person_count));
                customersInfo.append(":");
                if (isBold) {
                    customersInfo.append("</b> ");
                }
                customersInfo.append(htmlText(s1, isBold));
            }
        }

        if (ReceiptFormatter.showOrderId) {
            Bundle bdl = (Bundle) orderData.get(0);
            // The order id comes from the first row's rid and is formatted with zero decimals.
            s1 = bdl.getString("rid", "");
            if (!s1.equals("") && !s1.equals("0")) {
                if (customersInfo.length() > 0) {
                    customersInfo.append(br);
                }
                if (isBold) {
                    customersInfo.append("<b>");
                }
                customersInfo.append(!ReceiptFormatter.orderIdLabel.equals("") ? ReceiptFormatter.orderIdLabel : act.getString(R.string.order_id));
                customersInfo.append(":");
                if (isBold) {
                    customersInfo.append("</b> ");
                }
                customersInfo.append(AppUtils.formatNumberPlain(s1, 0));
            }
        }

        return customersInfo.toString();
    }

    /**
     * Returns the row's parsed tax value. When it is above zero, it is also added to taxList under
     * the row's specialTaxRate, or under taxRate if that is empty. Example: rows with rate "18"
     * and tax 1.8 and 3.6 give {"18": 5.4}. Rows with zero tax create no entry but still return
     * their value.
     */
    public static double accumulateTax(HashMap<String, Double> taxList, Bundle bdl) {
        String calcTaxRate;

        double calcTaxAmount = AppUtils.parseNumber(bdl.getString("tax"));

        if (calcTaxAmount > 0) {
            calcTaxRate = bdl.getString("specialTaxRate", "");
            if (calcTaxRate.equals("")) {
                calcTaxRate = bdl.getString("taxRate", "");
            }

            double previousTax = 0;
            // Reads the old sum and removes the key; the put below stores the new sum.
            if (taxList.containsKey(calcTaxRate)) {
                try {
                    previousTax = taxList.get(calcTaxRate);
                    taxList.remove(calcTaxRate);
                } catch (Exception ignored) {
                }
            }
            taxList.put(calcTaxRate, previousTax + calcTaxAmount);
        }

        return calcTaxAmount;
    }

    /**
     * Runs printKitchenReceipt under the shared lock without waiting. It returns false at once if
     * another job holds the lock, and false if printing throws, because the exception is
     * swallowed. The lock is released only when this thread holds it.
     */
    public static boolean tryPrintLocked(BaseActivity baseActivity, List dataMain, boolean isPdf, boolean filter, boolean isFreePrinter, String printerAddress, boolean isForced, BluetoothPrinter.PrintCallback callback) {
        if (!printLock.tryLock()) {
            return false;
        }
        boolean success = false;
        try {
            success = printKitchenReceipt(baseActivity, dataMain, isPdf, filter, isFreePrinter, printerAddress, isForced, callback);
        } catch (Exception ignored) {
        } finally {
            try {
                if (printLock.isHeldByCurrentThread()) {
                    printLock.unlock();
                }
            } catch (Exception ignored) {
            }
        }
        return success;
    }

    /**
     * Prints the kitchen ticket using the template row whose rid equals printerAddress, so each
     * printer can have its own settings. It returns false when the template, matching row, data or
     * printer address is missing, and true once a job is handed off. Rows are filtered to
     * statusDetail "0", and may also be filtered to rows not yet printed for the kitchen.
     */
    public static Boolean printKitchenReceipt(BaseActivity baseActivity, List dataMain, boolean isPdf, boolean filter, boolean isFreePrinter, String printerAddress, boolean isForced, BluetoothPrinter.PrintCallback callback) {
        RecordForm tpl = ServerSync.getUserProjectField("cafPrint");
        if (tpl == null) {
            return false;
        }
        DataRows rsTpl = tpl.loadResult();
        if (rsTpl == null) {
            return false;
        }
        List listItems = rsTpl.getRowsWhere("rid", printerAddress);
        if (listItems == null || listItems.size() == 0) {
            return false;
        }

        // Settings must be loaded before the gating checks, since they read printFromKitchen.
        tpl.loadState((Bundle) listItems.get(0));
        loadSettings(tpl);

        // A non-forced job on a free printer with printFromKitchen on prints only if this
        // printer's flag is set.
        if (!isForced && printFromKitchen && isFreePrinter) {
            if (!PrinterSettings.getPrinterFlag(printerAddress)) {
                return false;
            }
        }

        if (!checkDataOrToast(baseActivity, dataMain)) {
            return false;
        }

        // Every check after a filter shows the no-data toast and returns false when nothing is
        // left.
        dataMain = DataRows.filterEquals(dataMain, "statusDetail", "0");
        if (!checkDataOrToast(baseActivity, dataMain)) {
            return false;
        }

        // When filtering is requested and the printer flag is off, a printer set to print all
        // drops lines already marked printedForKitchen.
        if (filter && !PrinterSettings.getPrinterFlag(printerAddress)) {
            // check print all selection
            if (PrinterSettings.isKitchenPrintAll(printerAddress)) {
                dataMain = DataRows.filterNotEquals(dataMain, "printedForKitchen", "1");
                if (!checkDataOrToast(baseActivity, dataMain)) {
                    return false;
                }
            }
        }

        // prType selects the output: 1 prints the HTML through the web view, 2 sends to a
        // Bluetooth printer and 3 to a network printer. isPdf takes priority over all of them.
        int printType = AppUtils.parseInteger(tpl.getFieldValue("prType"));

        if (isPdf) {
            StringBuilder sb = buildHtmlReceipt(baseActivity, dataMain, false);
            baseActivity.createPdfAndShare(sb.toString(), "kitchen-" + DateRanges.now() + ".pdf");

        } else if (printType == 1) {
            StringBuilder sb = buildHtmlReceipt(baseActivity, dataMain, false);
            baseActivity.doWebViewPrint(sb.toString());
        } else {
            RecordForm cafBtPrinters = ServerSync.getUserProjectField("cafBtPrinters");
            if (cafBtPrinters.loadResult() == null) {
                return false;
            }
            List list = cafBtPrinters.loadResult().getRowsWhere("rid", printerAddress);
            if (list.size() == 0) {
                return false;
            }

            // Loads the printer record whose rid equals printerAddress; the method returns false
            // if there is none.
            cafBtPrinters.loadState((Bundle) list.get(0));

            openPrinterConnection(baseActivity);

            // The paper cut is requested only for free printers, and only when
            // PrinterSettings.isFeatureDisabled is false.
            boolean withCut;
            withCut = isFreePrinter;
            if (withCut) {
                withCut = !PrinterSettings.isFeatureDisabled();
            }

            // The filtered rows are kept for the success callback, which marks them as printed.
            final List printedRows = dataMain;
            BluetoothPrinter.PrintCallback finalCallback = new BluetoothPrinter.PrintCallback() {
                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                // After a successful print, the dRid values of the printed rows are joined. If
                // there are none, or ServerSync.trySync returns true, it returns early. Otherwise
                // it queues the cafOrderDetailsUpdatePrinted1 update, runs the sync and then calls
                // the caller's onSuccess.
                @Override
                public void onSuccess() {
                    String sRID = DataRows.joinValues(printedRows, "dRid");
                    if (sRID.equals("")) {
                        return;
                    }
                    if (ServerSync.trySync(baseActivity)) {
                        return;
                    }
                    ServerSync.createDeSimple("cafOrderDetailsUpdatePrinted1").addParam("@rid", sRID, "Int");
                    new ServerSync().execute(baseActivity, true, null);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            };

            // The Bluetooth address comes from getBtPrinterSecondLine. If it is empty, the printer
            // list opens and the method returns false.
            if (printType == 2) {
                String printerMAC = PrinterSettings.getBtPrinterSecondLine();
                if (!printerMAC.equals("")) {
                    // dataFmt "1" sends HTML built with isPdf true, which scales sizes by screen
                    // density; any other value sends the text ticket.
                    if (tpl.getFieldValue("dataFmt").equals("1")) {
                        final StringBuilder sb = buildHtmlReceipt(baseActivity, dataMain, true);
                        BluetoothPrinter.printHtml(baseActivity, printerMAC,
                                sb.toString(),
                                PrinterSettings.getMmWidth(),
                                PrinterSettings.hasAutoCut(),
                                PrinterSettings.getAutoCutCommand(),
                                withCut,
                                PrinterSettings.hasBuzzer(), false, finalCallback);
                    } else {
                        BluetoothPrinter.printText(baseActivity, printerMAC,
                                buildKitchenText(baseActivity, dataMain, PrinterSettings.getMaxChar()),
                                PrinterSettings.hasAutoCut(),
                                PrinterSettings.getAutoCutCommand(),
                                withCut,
                                PrinterSettings.hasBuzzer(), false, finalCallback);
                    }
                } else {
                    printSettingsActivity.openPrinterList(baseActivity);
                    return false;
                }
            } else if (printType == 3) {

                // The network address comes from getBtPrinterAddress, with the same empty-address
                // handling as the Bluetooth path.
                String printerIP = PrinterSettings.getBtPrinterAddress();
                if (!printerIP.equals("")) {
                    if (tpl.getFieldValue("dataFmt").equals("1")) {
                        StringBuilder sb = buildHtmlReceipt(baseActivity, dataMain, true);
                        NetPrinter.printHtml(baseActivity, printerIP,
                                sb.toString(),
                                PrinterSettings.getMmWidth(),
                                PrinterSettings.hasAutoCut(),
                                PrinterSettings.getAutoCutCommand(),
                                withCut,
                                PrinterSettings.hasBuzzer(), false, finalCallback);
                    } else {
                        NetPrinter.printText(baseActivity, printerIP,
                                buildKitchenText(baseActivity, dataMain, PrinterSettings.getMaxChar()),
                                PrinterSettings.hasAutoCut(),
                                PrinterSettings.getAutoCutCommand(),
                                withCut,
                                PrinterSettings.hasBuzzer(), false, finalCallback);
                    }
                } else {
                    printSettingsActivity.openPrinterList(baseActivity);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Saves printer text for a 1-based printer id, stored at index id - 1 under the preference key
     * "customPrinter" plus that index; e.g. id 2 uses "customPrinter1". It writes only when the
     * value changes. The slot must already hold a value, as getPrinterName leaves it, because
     * equals is called on it.
     */
    public static void setCustomPrinter(int printerId, String printerText, BaseActivity activity) {
        printerId--;
        if (!customPrinters[printerId].equals(printerText)) {
            // Prefers the main activity instance for saving preferences and falls back to the
            // given activity.
            BaseActivity frm = dMainActivity.getInstance() != null ? dMainActivity.getInstance() : activity;
            AppUtils.savePrefWithPrefix(frm, "customPrinter" + printerId, printerText);
            customPrinters[printerId] = printerText;
        }
    }

    /**
     * Runs printInvoice under the shared lock without waiting; a request made while another job is
     * printing, or one that throws, ends silently.
     */
    public static void printInvoiceLocked(BaseActivity baseActivity, List data, String tableName, boolean isPdf) {
        if (!printLock.tryLock()) {
            return;
        }

        try {
            printInvoice(baseActivity, data, tableName, isPdf);

        } catch (Exception ignored) {
        } finally {
            try {
                if (printLock.isHeldByCurrentThread()) {
                    printLock.unlock();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Prints the customer invoice using template row rid "1". Rows are merged per
     * mergeSameOrderLines, and the output is picked by isPdf, prType and dataFmt as in the kitchen
     * path. The printer record comes from custom printer 1, or the first record if none matches.
     * Empty data shows the no-data toast before and after merging.
     */
    public static void printInvoice(BaseActivity baseActivity, List dataMain, String tableName, boolean isPdf) {
        if (!checkDataOrToast(baseActivity, dataMain)) {
            return;
        }
        RecordForm tpl = ServerSync.getUserProjectField("cafPrint");
        tpl.loadState((Bundle) tpl.loadResult().getRowsWhere("rid", "1").get(0));
        loadSettings(tpl);

        dataMain = buildPrintRows(dataMain);

        int printType = AppUtils.parseInteger(tpl.getFieldValue("prType"));

        // Checked again because merging replaces the list.
        if (!checkDataOrToast(baseActivity, dataMain)) {
            return;
        }

        if (isPdf) {
            StringBuilder sb = buildInvoiceHtml(baseActivity, tpl, dataMain, tableName, false);
            baseActivity.createPdfAndShare(sb.toString(), "Invoice-" + DateRanges.now() + ".pdf");

        } else {
            if (printType == 1) {
                StringBuilder sb = buildInvoiceHtml(baseActivity, tpl, dataMain, tableName, false);
                baseActivity.doWebViewPrint(sb.toString());
            } else {
                // print
                RecordForm cafBtPrinters = ServerSync.getUserProjectField("cafBtPrinters");
                BaseActivity frm = dMainActivity.getInstance() != null ? dMainActivity.getInstance() : baseActivity;
                // getPrinterName(1) falls back to the default payment printer when no custom name
                // is stored.
                List list = cafBtPrinters.loadResult().getRowsWhere("rid", getPrinterName(1, frm));
                if (list.size() > 0) {
                    cafBtPrinters.loadState((Bundle) list.get(0));
                } else {
                    // Without a matching printer row, the first printer record is used.
                    cafBtPrinters.loadRecord(0);
                }

                openPrinterConnection(baseActivity);

                // The cash drawer opens only for invoiced orders (invoiceId above zero) whose
                // payment type list holds this printer's cafOdemeTurleri_rid. The tildes make it
                // match whole entries only: ptRid "3~7~" with rid "7" gives "~3~7~", which holds
                // "~7~", while rid "3" would not match "~13~".
                boolean withCash = false;
                if (AppUtils.parseInteger(((Bundle) dataMain.get(0)).getString("invoiceId")) > 0) {
                    String ptRID = "~" + ((Bundle) dataMain.get(0)).getString("ptRid");
                    String cashRID = "~" + cafBtPrinters.getFieldValue("cafOdemeTurleri_rid") + "~";
                    if (ptRID.contains(cashRID)) {
                        withCash = true;
                    }
                }

                // Bluetooth path; an empty address opens the printer list instead.
                if (printType == 2) {
                    String printerMAC = PrinterSettings.getBtPrinterSecondLine();
                    if (!printerMAC.equals("")) {
                        if (tpl.getFieldValue("dataFmt").equals("1")) {
                            final StringBuilder sb = buildInvoiceHtml(baseActivity, tpl, dataMain, tableName, true);
                            // The invoice is sent without a callback; the cut is requested unless
                            // the feature is disabled, and the drawer only when withCash and the
                            // printer has a cash box.
                            BluetoothPrinter.printHtml(baseActivity, printerMAC,
                                    sb.toString(),
                                    PrinterSettings.getMmWidth(),
                                    PrinterSettings.hasAutoCut(),
                                    PrinterSettings.getAutoCutCommand(),
                                    !PrinterSettings.isFeatureDisabled(),
                                    PrinterSettings.hasBuzzer(),
                                    withCash && PrinterSettings.hasCashBox(), null);
                        } else {
                            BluetoothPrinter.printText(baseActivity, printerMAC,
                                    buildInvoiceText(baseActivity, dataMain, tableName, PrinterSettings.getMaxChar(), true),
                                    PrinterSettings.hasAutoCut(),
                                    PrinterSettings.getAutoCutCommand(),
                                    !PrinterSettings.isFeatureDisabled(),
                                    PrinterSettings.hasBuzzer(),
                                    withCash && PrinterSettings.hasCashBox(), null);
                        }
                    } else {
                        printSettingsActivity.openPrinterList(baseActivity);
                    }
                } else if (printType == 3) {

                    // Network path, with the same cut, buzzer and drawer rules as Bluetooth.
                    String printerIP = PrinterSettings.getBtPrinterAddress();
                    if (!printerIP.equals("")) {
                        if (tpl.getFieldValue("dataFmt").equals("1")) {
                            final StringBuilder sb = buildInvoiceHtml(baseActivity, tpl, dataMain, tableName, true);
                            NetPrinter.printHtml(baseActivity, printerIP,
                                    sb.toString(),
                                    PrinterSettings.getMmWidth(),
                                    PrinterSettings.hasAutoCut(),
                                    PrinterSettings.getAutoCutCommand(),
                                    !PrinterSettings.isFeatureDisabled(),
                                    PrinterSettings.hasBuzzer(),
                                    withCash && PrinterSettings.hasCashBox(), null);
                        } else {
                            NetPrinter.printText(baseActivity, printerIP,
                                    buildInvoiceText(baseActivity, dataMain, tableName, PrinterSettings.getMaxChar(), true),
                                    PrinterSettings.hasAutoCut(),
                                    PrinterSettings.getAutoCutCommand(),
                                    !PrinterSettings.isFeatureDisabled(),
                                    PrinterSettings.hasBuzzer(),
                                    withCash && PrinterSettings.hasCashBox(), null);
                        }
                    } else {
                        printSettingsActivity.openPrinterList(baseActivity);
                    }
                }
            }
        }
    }

    /**
     * Returns true for a non-empty list; otherwise it shows the long no-data toast and returns
     * false. Builders read orderData.get(0) only after this passes.
     */
    public static boolean checkDataOrToast(Context context, List data) {
        if (data == null || data.size() == 0) {
            Toast.makeText(context, context.getString(R.string.no_data), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Configures NetPrinter with the value from MenuConfig.getHelpTopicTen before each printer
     * send.
     */
    public static void openPrinterConnection(BaseActivity baseActivity) {
        NetPrinter.configure(MenuConfig.getHelpTopicTen(baseActivity));
    }

    /**
     * Adds the order notes to an HTML header block as "Label:notes", with no space after the colon
     * and the notes escaped, when showOrderNotes is on and notes exist.
     */
    public static void appendNotes(BaseActivity act, List orderData, StringBuilder customersInfo) {
        if (showOrderNotes) {
            String notesStr = ((Bundle) orderData.get(0)).getString("oNotes", "");
            if (!notesStr.equals("")) {
                if (customersInfo.length() > 0) {
                    customersInfo.append("<br>");
                }
                customersInfo.append(!notesLabel.equals("") ? notesLabel : act.getString(R.string.notes));
                customersInfo.append(":");
                customersInfo.append(htmlText(notesStr, true));
            }
        }
    }

    /**
     * Text counterpart of appendNotes: one centered "Label:notes" line with the notes unescaped.
     */
    public static void addNotesLine(BaseActivity act, List orderData, ReceiptBuilder printer) {
        if (showOrderNotes) {
            String notesStr = ((Bundle) orderData.get(0)).getString("oNotes", "");
            if (!notesStr.equals("")) {
                printer.appendCentered((!notesLabel.equals("") ? notesLabel : act.getString(R.string.notes)) + ":" + notesStr);
            }
        }
    }

    public static void appendHtmlHead(BaseActivity act, StringBuilder sb, String fontSize, String marginLeft, String marginRight, String marginTop, String marginBottom, boolean isPdf) {
        sb
                .append("<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                        "<head>\n" +
                        "    <style>\n" +
                        "        html{" +
                        "height:100%;" +
                        "margin:0;" +
                        "padding:0;" +
                        "}\n" +
                        "        body{" +
                        "font-family:Tahoma, Geneva, sans-serif; " +
                        "height:100%;" +
                        "padding:0;" +
                        "overflow:auto;")
                .append(isPdf ? "margin:0;}\n" : "margin-left: " + marginLeft + "px;" +
                        "margin-right: " + marginRight + "px;" +
                        "margin-top: " + marginTop + "px;" +
                        "margin-bottom: " + marginBottom + "px;}\n")
                .append("        table{width:100%;" +
                        "padding-top:").append(isPdf ? scaleToDpi(act, 2) : 2).append("px;" +
                                "padding-left:").append(isPdf ? scaleToDpi(act, 2) : 2).append("px;" +
                                "padding-right:").append(isPdf ? scaleToDpi(act, 2) : 2).append("px;" +
                                "padding-bottom:0;" +
                                " font-size:").append(isPdf ? scaleSizeString(act, fontSize) : fontSize).append("px}\n" +
                                "        thead td{border-bottom:solid 1px #000000;}\n" +
                                "tbody td{vertical-align:top;}\n")

                // @page margins
                .append(!isPdf ?
                        "@page{\n" +
                                "margin-left: " + marginLeft + "px;\n" +
                                "margin-right: " + marginRight + "px;\n" +
                                "margin-top: " + marginTop + "px;\n" +
                                "margin-bottom: " + marginBottom + "px;\n" +
                                "}" : "")
                .append("    </style>\n" +
                        "</head>\n" +
                        "<body>\n");

        // add top margin after body begins
        if (isPdf && AppUtils.parseInteger(marginTop) > 0) {
            // In PDF mode the top margin becomes a scaled spacer height, since the body margin is
            // zero.
            sb.append("<div style='height:" + scaleToDpi(act, AppUtils.parseInteger(marginTop)) + "px'>&nbsp;</div>");
        }
    }

    /**
     * Writes a spacer div of 30 pixels plus marginBottom when that parses above zero, scaled by
     * scaleToDpi; e.g. marginBottom "20" gives scaleToDpi(50).
     */
    public static void appendBottomSpace(BaseActivity act, StringBuilder sb, int extra) {
        sb
                .append("<div style='height:" + scaleToDpi(act, (AppUtils.parseInteger(marginBottom) > 0 ? 30 + AppUtils.parseInteger(marginBottom) : 30)) + "px;'>&nbsp;</div>\n");
    }

    /**
     * Writes a two-cell row with a currency-prefixed amount; caption text is written as is, so
     * callers escape it when needed. veryFirstLineBorder and colSpanS are inserted into the cell
     * attributes as given.
     */
    public static void appendPlainRow(StringBuilder sbReceipt, String veryFirstLineBorder, String caption, double amount, String colSpanS) {
        sbReceipt.append("        <tr>\n" +
        "            <td" + veryFirstLineBorder + ">\n" +
        "                " + caption + "\n" +
        "            </td>\n" +
        "            <td align=\"right\"" + veryFirstLineBorder + colSpanS + ">\n" +
        "                " + currencySymbol + AppUtils.formatDecimalPlain(amount, AppUtils.defaultDecimals) + "\n" +
        "            </td>\n" +
        "        </tr>\n");
    }

    /**
     * Same row layout as appendPlainRow, with the amount in bold; used for the invoice total.
     */
    public static void appendBoldRow(StringBuilder sb, String veryFirstLineBorder, String caption, double amount, String colSpanS) {
        sb.append("        <tr>\n" +
                "            <td" + veryFirstLineBorder + ">\n" +
                "                " + caption + "\n" +
                "            </td>\n" +
                "            <td align=\"right\"" + veryFirstLineBorder + colSpanS + ">\n" +
                "                <b>" + currencySymbol + AppUtils.formatDecimalPlain(amount, AppUtils.defaultDecimals) + "</b>\n" +
                "            </td>\n" +
                "        </tr>\n");
    }

    /**
     * Writes a tax row without a currency symbol. The border style is applied only when
     * veryFirstLine is true, so later per-rate rows stay unbordered.
     */
    public static String taxRowHtml(boolean veryFirstLine, String caption, String taxAmount, String veryFirstLineBorder, String colSpanS) {
        StringBuilder html = new StringBuilder();
        if (veryFirstLine) {
            html.append(
                    "        <tr>\n" +
                            "            <td" + veryFirstLineBorder + ">\n" +
                            "                " + caption + "\n" +
                            "            </td>\n" +
                            "            <td align=\"right\"" + veryFirstLineBorder + colSpanS + ">\n" +
                            "                " + taxAmount + "\n" +
                            "            </td>\n" +
                            "        </tr>\n");
        } else {
            html.append(
                    "        <tr>\n" +
                            "            <td>\n" +
                            "                " + caption + "\n" +
                            "            </td>\n" +
                            "            <td align=\"right\"" + colSpanS + ">\n" +
                            "                " + taxAmount + "\n" +
                            "            </td>\n" +
                            "        </tr>\n");
        }
        return html.toString();
    }

    /**
     * Scales a pixel value by a fixed constant divided by the display's horizontal dpi, rounded to
     * the nearest integer. At an xdpi equal to the constant the value is unchanged, and at twice
     * that dpi 40 becomes 20. Zero returns early without reading display metrics.
     */
    public static int scaleToDpi(BaseActivity act, int sValue) {

        if (sValue == 0) {
            return 0;
        }
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        double v = ((double) sValue * 442.451) / dm.xdpi;
        int v1 = (int) Math.round(v);

        return v1;
    }

    /**
     * An empty size stays empty instead of becoming "0"; any other value is parsed as an integer
     * and scaled.
     */
    public static String scaleSizeString(BaseActivity act, String sValue) {

        if (sValue.equals("")) {
            return "";
        }
        return "" + scaleToDpi(act, AppUtils.parseInteger(sValue));
    }

    /**
     * Returns the printer name for a 1-based id and caches it in customPrinters. Unset slots load
     * from the "customPrinter" plus index preference. An empty result falls back to the default
     * payment printer for id 1 and to the id itself otherwise, e.g. "3" for id 3.
     */
    public static String getPrinterName(int printerId, BaseActivity activity) {
        int index = printerId - 1;
        if (customPrinters[index] == null) {
            BaseActivity frm = dMainActivity.getInstance() != null ? dMainActivity.getInstance() : activity;
            customPrinters[index] = AppUtils.getPrefString(frm, "customPrinter" + index, "");
        }

        if (customPrinters[index].equals("")) {
            customPrinters[index] = printerId == 1 ? getDefaultPaymentPrinter(activity) : printerId + "";
        }

        return customPrinters[index];
    }

    /**
     * Writes caption and amount on one line when more than one column is left after the caption;
     * otherwise the caption goes on one line and the amount right-aligned on the next. Example
     * with maxChar 32: "Total" leaves 27 columns, and the amount is right-aligned in them.
     */
    public static void addPriceLine(int maxChar, ReceiptBuilder printer, String caption1, double amount) {
        String price2 = "";
        int diff = maxChar - caption1.length();
        // currency symbol without the euro, dollar and lira signs
        price2 = currencySymbol.replace("\u20ac", "").replace("$", "").replace("\u20ba", "");
        price2 += AppUtils.formatDecimalPlain(amount, AppUtils.defaultDecimals);

        if (diff > 1) {
            printer.appendWrapped(caption1 + printer.rightAlignTo(
                    price2,
                    diff));
        } else {
            printer.appendWrapped(caption1);
            printer.appendRight(price2);
        }
    }

    /**
     * Keeps caption and value on one line only when at least one spare column remains. Example
     * with maxChar 32: a 20-character caption with a 10-character value gives 31, which fits; a
     * 21-character caption moves the value to its own right-aligned line.
     */
    public static void addJustifiedLine(int maxChar, ReceiptBuilder printer, String caption1, String right) {
        if (caption1.length() + right.length() + 1 < maxChar) {
            printer.appendWrapped(caption1 + printer.rightAlignTo(
                    right,
                    maxChar - caption1.length()));
        } else {
            printer.appendWrapped(caption1);
            printer.appendRight(right);
        }
    }

    /**
     * Adds the customer block only when a detail flag is on and the first row names a customer. It
     * starts with a separator even if the buffer is empty, then the label, then the name if
     * enabled, then phone, address and extra info, each on its own line when present. isHtml
     * selects <br>, bold label and escaping, or plain newlines.
     */
    public static void appendCustomerInfo(BaseActivity act, List orderData, Boolean showName, Boolean showPhone,
                                          Boolean showAddress, Boolean showExtra, StringBuilder customersInfo,
                                          Boolean isHtml) {
        if (showName || showPhone || showAddress || showExtra) {
            String customer = ((Bundle) orderData.get(0)).getString("customer", "");
            if (!customer.equals("")) {
                customersInfo.append(isHtml ? "<br>" : "\n");
                customersInfo.append(isHtml ? "<b>" : "");
                customersInfo.append(!customerLabel.equals("") ? customerLabel : act.getString(R.string.customer));
                customersInfo.append(":");
                customersInfo.append(isHtml ? "</b> " : "");
                if (showName) {
                    customersInfo.append(htmlText(customer, isHtml));
                }
                if (showPhone) {
                    String phone = ((Bundle) orderData.get(0)).getString("phone1", "");
                    if (!phone.equals("")) {
                        customersInfo.append(isHtml ? "<br>" : "\n");
                        customersInfo.append(htmlText(phone, isHtml));
                    }
                }
                if (showAddress) {
                    String address = ((Bundle) orderData.get(0)).getString("address", "");
                    if (!address.equals("")) {
                        customersInfo.append(isHtml ? "<br>" : "\n");
                        customersInfo.append(htmlText(address, isHtml));
                    }
                }
                if (showExtra) {
                    String extraInfo = ((Bundle) orderData.get(0)).getString("extraInf", "");
                    if (!extraInfo.equals("")) {
                        customersInfo.append(isHtml ? "<br>" : "\n");
                        customersInfo.append(htmlText(extraInfo, isHtml));
                    }
                }
            }
        }
    }

    /**
     * Builds a caption and amount row as a string. Both values are inserted as given, so callers
     * pass already formatted and, where needed, escaped text.
     */
    public static String amountRowHtml(String veryFirstLineBorder, String colSpanS, String caption, String amount) {
        return "        <tr>\n" +
                "            <td" + veryFirstLineBorder + ">\n" +
                "                " + caption + "\n" +
                "            </td>\n" +
                "            <td align=\"right\"" + veryFirstLineBorder + colSpanS + ">\n" +
                "                " + amount + "\n" +
                "            </td>\n" +
                "        </tr>\n";
    }

    /**
     * Returns text unchanged when HTML mode is off or text is null; otherwise TextUtils.htmlEncode
     * escapes characters such as <, >, & and quotes for HTML output.
     */
    private static String htmlText(String text, boolean isHtml) {
        if (!isHtml || text == null) {
            return text;
        }
        return TextUtils.htmlEncode(text);
    }
}
