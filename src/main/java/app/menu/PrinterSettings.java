/*
 * Builds the settings forms for printers and reads their stored values through static helpers.
 * buildPrinterSettings edits the cafBtPrinters record, buildPrintSettings edits the per-printer
 * layout options in cafPrint, and buildPrintListSettings gives a flat cafPrintList of printers
 * with their names. The getters take hardware values such as width, cutter and cash box from the
 * cafBtPrinters form via getSettingValue. They take names, permissions and kitchen options from
 * the cafPrint or cafPrintList tables of the ServerSync data store. The shared printerFlags array
 * is rewritten whenever the cafPrint form loads its rows and is read by getPrinterFlag, so flag
 * reads reflect the last load and stay false before one happens. Record id "1" is labelled with
 * the payment string and gets its own set of options, while other ids get kitchen or bar labels
 * and options.
 */
package app.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import biz.taldarel.caferestoran.R;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

import app.entity.view.DataRows;
import app.entity.view.FieldDef;
import app.entity.view.RecordForm;

import java.util.List;

/**
 * Holds only static members; being abstract keeps it from being instantiated directly, and every
 * method reaches its data through ServerSync rather than through instance state.
 */
public abstract class PrinterSettings {

    /**
     * One flag per printer record after the first, shared by the whole process. Slot i is written
     * by the cafPrint form's loadResult from getString(i + 1, "prType") and read by getPrinterFlag
     * with rid i + 2. final only fixes the array reference: the five entries are rewritten on
     * every load and start out false.
     */
    public final static boolean[] printerFlags = new boolean[5];

    /**
     * Always returns false, so every setNullable(!isFeatureDisabled()) below receives true and
     * those columns start out nullable until onDataChanged or the editor definitions tighten them.
     */
    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Parses the autoCutCommand setting with AppUtils.parseInteger. Unlike getMaxChar and
     * getMmWidth it is not passed through atLeastOne, so zero or negative values reach the caller
     * unchanged.
     */
    public static int getAutoCutCommand() {
        return AppUtils.parseInteger(getSettingValue("autoCutCommand"));
    }

    /**
     * Single reader for the cafBtPrinters settings: it finds that form through ServerSync and
     * returns the current value of the named column. Any exception raised while finding the form
     * or reading the field is swallowed and turned into an empty string, so callers get text back
     * instead of an exception and must parse it defensively.
     */
    public static String getSettingValue(String columnName) {
        try {
            return ServerSync.findForm("cafBtPrinters").getFieldValue(columnName);
        }
        catch (Exception err) {
            return "";
        }
    }

    /**
     * Clamps a count to a minimum of one: 0 and -5 both become 1, while 48 stays 48. getMaxChar
     * and getMmWidth rely on it so they never report a zero or negative width.
     */
    public static int atLeastOne(int value) {
        return value <= 0 ? 1 : value;
    }

    /**
     * Finds a cafPrint row by position, not by searching the rid column: the rid is parsed and
     * reduced by one, so rid "3" reads row index 2. A missing or empty table returns null. Any
     * exception, whether from parsing or from getRow, is caught and also returns null, which
     * isKitchenPrintAll and isPrintFromKitchen treat as "no row".
     */
    public static Bundle getPrintBundle(String rid) {
        try {
            DataRows dr = ServerSync.getDataStore().getTable("cafPrint");
            if (dr == null || dr.getRowCount() == 0) return null;
            return dr.getRow(AppUtils.parseInteger(rid) - 1);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Derives the default printer name from the record id. "1" maps to the payment string and "3"
     * to the bar string. Any other id gives the kitchen string, a space and the id minus one, so
     * "2" yields the kitchen caption followed by " 1" and "5" yields it followed by " 4". A null
     * id or context, or any exception while parsing or reading resources, gives an empty string.
     */
    public static String getPrinterLabel(Context ctx, String rid) {
        if (rid == null || ctx == null) return "";
        try {
            if (rid.equals("1")) return ctx.getString(R.string.payment);
            if (rid.equals("3")) return ctx.getString(R.string.bar);
            return ctx.getString(R.string.kitchen) + " " + (AppUtils.parseInteger(rid) - 1);
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Characters per text line, read from the maxChar setting and clamped to at least 1.
     */
    public static int getMaxChar() {
        return atLeastOne(AppUtils.parseInteger(getSettingValue("maxChar")));
    }

    /**
     * Printable width read from mmWidth and clamped the same way; in buildPrinterSettings the
     * bitText switch decides which of mmWidth and maxChar is the required value.
     */
    public static int getMmWidth() {
        return atLeastOne(AppUtils.parseInteger(getSettingValue("mmWidth")));
    }

    /**
     * The btPrinter value may hold several lines; this returns the second one, so "A\nB" gives
     * "B". A value with a single line gives an empty string because the split array then has
     * length 1.
     */
    public static String getBtPrinterSecondLine() {
        String[] lines = getSettingValue("btPrinter").split("\n");
        return lines.length > 1 ? lines[1] : "";
    }

    /**
     * Returns the whole btPrinter value unchanged, including any second line that
     * getBtPrinterSecondLine would split off.
     */
    public static String getBtPrinterAddress() {
        return getSettingValue("btPrinter");
    }

    /**
     * Prefers the cafPrintList table when the data store has one and otherwise falls back to
     * cafPrint. getAckText and isPrintAllowed both search the result by its rid column, unlike
     * getPrintBundle, which indexes cafPrint by position.
     */
    public static DataRows getPrintList() {
        if (ServerSync.getDataStore().hasTable("cafPrintList")) return ServerSync.getDataStore().getTable("cafPrintList");
        return ServerSync.getDataStore().getTable("cafPrint");
    }

    /**
     * Resolves the display name of a printer. A non-blank ack in its row wins and is returned as
     * stored, without trimming. A missing list, a missing row, or an ack made only of spaces falls
     * back to getPrinterLabel.
     */
    public static String getAckText(Context ctx, String rid) {
        DataRows printList = getPrintList();
        if (printList != null) {
            Bundle printBundle = printList.findRow("rid", rid);
            if (printBundle != null) {
                String gv = printBundle.getString("ack", "");
                if (!gv.trim().equals("")) return gv;
            }
        }
        return getPrinterLabel(ctx, rid);
    }

    /**
     * Only a parsed value of exactly 1 counts as enabled; 0, 2 or any other value reads as off.
     * hasBuzzer and hasCashBox below follow the same rule for their own settings.
     */
    public static boolean hasAutoCut() {
        return AppUtils.parseInteger(getSettingValue("hasAutoCut")) == 1;
    }

    public static boolean hasBuzzer() {
        return AppUtils.parseInteger(getSettingValue("buzzer")) == 1;
    }

    public static boolean hasCashBox() {
        return AppUtils.parseInteger(getSettingValue("cashBox")) == 1;
    }

    /**
     * Looks the printer up by rid in the print list. No list or no matching row means printing is
     * not allowed. A row whose drm is "0", or that has no drm at all so the default "0" applies,
     * allows printing, and any other drm value blocks it.
     */
    public static Boolean isPrintAllowed(String rid) {
        DataRows dr = getPrintList();
        if (dr == null) return Boolean.FALSE;
        Bundle bundle = dr.findRow("rid", rid);
        if (bundle == null) return Boolean.FALSE;
        return bundle.getString("drm", "0").equals("0");
    }

    /**
     * @return printerFlags for second and more
     */
    public static Boolean getPrinterFlag(String rid) {
        try {
            // Maps a rid onto the printerFlags slots by subtracting two: rid "2" reads slot 0 and
            // rid "6" reads slot 4. Rid "1" gives -1 and rid "7" gives 5, both outside the five
            // slots, so both return false; any exception while parsing also returns false.
            int index = AppUtils.parseInteger(rid);
            index -= 2;
            if (index < 0 || index > printerFlags.length - 1) return Boolean.FALSE;
            return printerFlags[index];
        }
        catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * Hands out the shared array itself, not a copy, so writes through the result change what
     * getPrinterFlag returns. The cafPrint loadResult uses exactly this to fill the flags.
     */
    public static boolean[] getPrinterFlags() {
        return printerFlags;
    }

    /**
     * Reads kitchenNewAll from the cafPrint row at position rid - 1. Without a row the answer is
     * true; with a row it is true for every value except "2".
     */
    public static boolean isKitchenPrintAll(String rid) {
        Bundle bundle = getPrintBundle(rid);
        if (bundle == null) return true;
        return !bundle.getString("kitchenNewAll", "").equals("2");
    }

    /**
     * Uses the same positional lookup as isKitchenPrintAll but a stricter test: true when there is
     * no row, and with a row only when printFromKitchen is exactly "1".
     */
    public static boolean isPrintFromKitchen(String rid) {
        Bundle bundle = getPrintBundle(rid);
        if (bundle == null) return true;
        return bundle.getString("printFromKitchen", "").equals("1");
    }

    /**
     * Builds the editable form for the cafBtPrinters records. Columns are declared with addField,
     * given editors with addSingleSelectField, and kept consistent by onDataChanged plus two
     * change listeners. The listeners show the cut command only when auto cut is on and the
     * payment type only when the cash box is on. Adding and deleting records are both switched
     * off, so only existing printer records are edited.
     */
    public static RecordForm buildPrinterSettings(final Context ctx) {
        RecordForm fm = new RecordForm("cafBtPrinters") {
            @Override
            public void onDataChanged() {
                // The base handling runs first; the rules below then re-derive nullability and
                // visibility from the field values current at that moment.
                super.onDataChanged();
                FieldDef fd = findColumn("autoCutCommand");
                // The cut command may stay empty unless hasAutoCut is "1", matching hasAutoCut(),
                // which also accepts only 1.
                fd.setNullable(!getFieldValue("hasAutoCut").equals("1"));
                fd = findColumn("cafOdemeTurleri_rid");
                // Likewise the cafOdemeTurleri_rid payment type may stay empty unless cashBox is
                // "1".
                fd.setNullable(!getFieldValue("cashBox").equals("1"));

                // bitText chooses which width rule applies. When it is "1", mmWidth becomes
                // required and not nullable while maxChar becomes optional; any other value swaps
                // the two. setNullable returns the FieldDef, which is why fd can be reassigned
                // from the chained call and then given setRequired.
                boolean bitText = getFieldValue("bitText").equals("1");
                fd = findColumn("mmWidth").setNullable(!bitText);
                fd.setRequired(bitText);
                fd = findColumn("maxChar").setNullable(bitText);
                fd.setRequired(!bitText);

                // prType picks the connection editor: 2 shows btPrinter and makes it non-nullable,
                // 3 shows ipAddress instead, and any other value hides both and lets both be
                // empty.
                int prType = AppUtils.parseInteger(getFieldValue("prType"));
                FieldDef btPrinter = findColumn("btPrinter");
                FieldDef ipAddress = findColumn("ipAddress");

                btPrinter.setNullable(prType != 2).setHidden(prType != 2);
                ipAddress.setNullable(prType != 3).setHidden(prType != 3);
                // For prType 3 the IP editor is seeded from btPrinter's value; ipAddress is
                // declared below with btPrinter as its bound column.
                if (prType == 3) ipAddress.setValue(btPrinter.getValue());

                // cashBox may be left empty only for record ids 2 to 6: rid 4 relaxes it, while
                // rid 1 or rid 7 keep it non-nullable.
                int rid = AppUtils.parseInteger(getRecordId());
                findColumn("cashBox").setNullable(rid > 1 && rid < 7);
            }
        };

        fm.setTitle(ctx.getString(R.string.printers)).addRidAndAuditFields(ctx);
        // Both deletes and additions are disabled, so the set of printer records cannot change
        // from this form; setAutoSave(true) is set on the same chain.
        fm.setAllowDelete(false).setAllowAdd(false).setAutoSave(true);
        fm.setQueryName("dr");
        fm.addAckField(ctx);

        // The addField calls declare the stored columns and their data types; the
        // addSingleSelectField calls further down give the same names captions, defaults and view
        // types.
        fm.addField(new FieldDef("btPrinter")
                        .setCaption(ctx.getString(R.string.printer))
                        .setDataType("VarChar"));

        // From mmWidth on, every column is declared nullable because isFeatureDisabled returns
        // false; the stricter rules come from setRequired on the editors and from onDataChanged.
        fm.addField(new FieldDef("mmWidth")
                        .setCaption(ctx.getString(R.string.writable_page_width_mm))
                        .setNullable(!isFeatureDisabled())
                        .setDataType("Int"));

        fm.addField(new FieldDef("maxChar")
                        .setCaption(ctx.getString(R.string.number_of_characters_in_a_line))
                        .setNullable(!isFeatureDisabled())
                        .setDataType("Int"));

        fm.addField(new FieldDef("hasAutoCut")
                        .setNullable(!isFeatureDisabled())
                        .setDataType("Int"));

        fm.addField(new FieldDef("autoCutCommand")
                        .setNullable(!isFeatureDisabled())
                        .setDataType("Int"));

        fm.addField(new FieldDef("buzzer")
                        .setNullable(!isFeatureDisabled())
                        .setDataType("Int"));

        fm.addField(new FieldDef("cashBox")
                        .setNullable(!isFeatureDisabled())
                        .setDataType("Int"));

        fm.addField(new FieldDef("bitText")
                        .setNullable(!isFeatureDisabled())
                        .setDataType("Int"));

        fm.addField(new FieldDef("prType")
                        .setNullable(!isFeatureDisabled())
                        .setDataType("Int"));

        fm.addField(new FieldDef("cafOdemeTurleri_rid")
                        .setNullable(!isFeatureDisabled())
                        .setDataType("Int"));

        // btPrinter and ipAddress are two editors for one value: ipAddress names btPrinter as its
        // bound column, and onDataChanged shows only the one that matches prType.
        fm.addSingleSelectField(new FieldDef("btPrinter")
                .setCaption(ctx.getString(R.string.printer))
                .setDataType("VarChar")
                .setViewType("dBTPrinterView")
        );

        fm.addSingleSelectField(new FieldDef("ipAddress")
                .setBoundColumn("btPrinter")
                .setHint("192.168.")
                .setCaption(ctx.getString(R.string.ip_address))
                .setDataType("VarChar")
                .setViewType("dEditText")
        );

        // maxChar defaults to 32 and mmWidth to 48. Both start required, and onDataChanged then
        // releases whichever one the current bitText does not use.
        fm.addSingleSelectField(new FieldDef("maxChar")
                .setCaption(ctx.getString(R.string.number_of_characters_in_a_line) + " (Text)")
                .setDataType("Int")
                .setDefaultValue("32")
                .setViewType("dVerticalNumberView")
                .setRequired(true)
        );

        fm.addSingleSelectField(new FieldDef("mmWidth")
                .setCaption(ctx.getString(R.string.writable_page_width_mm) + " (Bitmap)")
                .setDataType("Int")
                .setDefaultValue("48")
                .setViewType("dVerticalNumberView")
                .setRequired(true)
        );

        fm.addSingleSelectField(new FieldDef("hasAutoCut")
                .setCaption(ctx.getString(R.string.has_feature_of_auto_cut))
                .setViewType("dCheckBox")
                .setDataType("Int")
        );

        // Choices come from local_autoCutCommands; the stored integer is what getAutoCutCommand
        // later returns, without clamping.
        fm.addSingleSelectField(new FieldDef("autoCutCommand")
                .setCaption(ctx.getString(R.string.auto_cut_command))
                .setDataType("Int")
                .setListSource("local_autoCutCommands")
                .setViewType("dRadio"));

        fm.addSingleSelectField(new FieldDef("buzzer")
                .setCaption(ctx.getString(R.string.has_feature_of_buzzer))
                .setViewType("dCheckBox")
                .setDataType("Int")
        );

        fm.addSingleSelectField(new FieldDef("cashBox")
                .setCaption(ctx.getString(R.string.open_cash_box))
                .setViewType("dCheckBox")
                .setDataType("Int")
        );

        // Payment type choices come from cafPaymentTypeList. The editor is explicitly nullable,
        // and onDataChanged then ties that nullability to the cashBox flag.
        fm.addSingleSelectField(new FieldDef("cafOdemeTurleri_rid")
                .setCaption(ctx.getString(R.string.payment_type))
                .setDataType("Int")
                .setViewType("dSingleSelectVerticalView")
                .setListSource("cafPaymentTypeList")
                .setNullable(true));

        // bitText and prType have no visible editor (view type None), yet onDataChanged still
        // reads both to decide the width and connection rules.
        fm.addSingleSelectField(new FieldDef("bitText")
                .setHidden(true)
                .setViewType("None")
                .setDataType("Int"));

        fm.addSingleSelectField(new FieldDef("prType")
                .setHidden(true)
                .setViewType("None")
                .setDataType("Int"));

        fm.addDrmField(ctx);
        fm.resolveMultiValues(ctx);
        // The ack and drm entries are removed from the multi columns after resolveMultiValues has
        // run, each looked up by name with findMultiColumn.
        fm.getMultiColumns().remove(fm.findMultiColumn("ack"));
        fm.getMultiColumns().remove(fm.findMultiColumn("drm"));
        // ack is switched to the dTextView view type in this form.
        fm.findColumn("ack").setViewType("dTextView");

        // The two fields are looked up once and captured by the listener. It exits when called off
        // the main thread, since Android views may only be changed on that thread, and when the
        // editor has no view yet. Otherwise autoCutCommand is visible exactly when hasAutoCut is
        // "1".
        final FieldDef autoCutCommand = fm.findColumn("autoCutCommand");
        final FieldDef hasAutoCut = fm.findColumn("hasAutoCut");
        hasAutoCut.setOnValueChangedListener(new FieldDef.FieldChangeListener() {
            @Override
            public void onChanged(FieldDef sender) {
                if (Looper.myLooper() != Looper.getMainLooper()) return;
                if (autoCutCommand.getView() == null) return;
                autoCutCommand.getView().setVisible(hasAutoCut.getValue().equals("1"));
            }
        });

        // Same pattern for the cash box: the payment type editor is visible exactly when cashBox
        // is "1", with the same thread and missing-view guards.
        final FieldDef cafOdemeTurleri_rid = fm.findColumn("cafOdemeTurleri_rid");
        final FieldDef cashBox = fm.findColumn("cashBox");
        cashBox.setOnValueChangedListener(new FieldDef.FieldChangeListener() {
            @Override
            public void onChanged(FieldDef sender) {
                if (Looper.myLooper() != Looper.getMainLooper()) return;
                if (cafOdemeTurleri_rid.getView() == null) return;
                cafOdemeTurleri_rid.getView().setVisible(cashBox.getValue().equals("1"));
            }
        });

        return fm;
    }

    /**
     * Builds the per-printer layout form over cafPrint. Its loadResult refreshes the shared
     * printerFlags, the field definitions describe every layout option, and one shared listener
     * decides which options are visible for the current record and printer type. Record "1" gets
     * the payment-side options such as totals, taxes, headers and footers. Other records get the
     * kitchen-side ones such as sorting, kitchenNewAll and printFromKitchen.
     */
    public static RecordForm buildPrintSettings(final Context context) {
        RecordForm fm = new RecordForm("cafPrint") {
            @Override
            public DataRows loadResult() {
                // Every successful load rewrites all five flags: slot i becomes true only when
                // getString(i + 1, "prType") is "1", so slot 0 follows key 1 and slot 4 follows
                // key 5. A null result returns early and leaves the previous flags untouched.
                DataRows dr = super.loadResult();
                if (dr == null) return dr;
                for (int i = 0; i < getPrinterFlags().length; i++) {
                    String prType = dr.getString(i + 1, "prType");
                    getPrinterFlags()[i] = prType.equals("1");
                }
                return dr;
            }
        };

        // Captions used more than once are read from resources once here and reused for the
        // checkbox editors and for the matching s* text fields, which take the same text as both
        // caption and hint.
        String logoWidthText = context.getString(R.string.logoWidth);
        String logoHeightText = context.getString(R.string.logoHeight);
        String leftMarginText = context.getString(R.string.left_margin);
        String rightMarginText = context.getString(R.string.right_margin);
        String topMarginText = context.getString(R.string.top_margin);
        String bottomMarginText = context.getString(R.string.bottom_margin);
        String currencySymbolText = context.getString(R.string.currencySymbol);
        String sortByText = context.getString(R.string.sort_by);
        String printText = context.getString(R.string.print);
        String orderIdText = context.getString(R.string.order_id);
        String invoiceIdText = context.getString(R.string.invoice_id);
        String tableText = context.getString(R.string.table);
        String dateText = context.getString(R.string.date);
        String timeText = context.getString(R.string.time);
        String orderTimeText = context.getString(R.string.order_time);
        String customerText = context.getString(R.string.customer);
        String timeToBeReadyText = context.getString(R.string.time_to_be_ready);
        String notesText = context.getString(R.string.notes);
        String footersText = context.getString(R.string.footers);
        String phone1Text = context.getString(R.string.phone1);
        String addressText = context.getString(R.string.address);
        String lineDiscountText = context.getString(R.string.line_discount);
        String paymentTypeText = context.getString(R.string.payment_type);
        String waiterText = context.getString(R.string.waiter);
        String deliveryPersonText = context.getString(R.string.delivery_person);
        String taxText = context.getString(R.string.tax);
        String quantityText = context.getString(R.string.quantity);
        String priceText = context.getString(R.string.price);
        String descriptionsText = context.getString(R.string.descriptions);
        String receivingText = context.getString(R.string.receiving);
        String balanceText = context.getString(R.string.balancePU);

        // New records are not allowed and the form is flat and synced, so only the existing
        // printer rows are edited here; the query name is "gar".
        fm.setQueryName("gar")
                .setTitle(context.getString(R.string.print))
                .addRidField(context)
                .setSynced(true)
                .setListName("")
                .setAllowAdd(false)
                .setFlat(true);

        // Column declarations with their storage types; the editors for these names are defined by
        // the addSingleSelectField calls that follow.
        fm.addField(new FieldDef("prType").setDataType("Int"));
        fm.addField(new FieldDef("dataFmt").setDataType("Int"));
        fm.addField(new FieldDef("printFromKitchen").setDataType("Int"));
        fm.addField(new FieldDef("printWhenSaved").setDataType("Int"));
        fm.addField(new FieldDef("marginLeft").setDataType("Int"));
        fm.addField(new FieldDef("marginRight").setDataType("Int"));
        fm.addField(new FieldDef("marginTop").setDataType("Int"));
        fm.addField(new FieldDef("marginBottom").setDataType("Int"));
        fm.addField(new FieldDef("marginTopT").setDataType("Int"));
        fm.addField(new FieldDef("marginBottomT").setDataType("Int"));
        fm.addField(new FieldDef("fontSize").setDataType("Int"));
        fm.addField(new FieldDef("kitchenNewAll").setDataType("Int"));

        fm.addField(new FieldDef("sorting").setDataType("Int"));
        fm.addField(new FieldDef("headers").setDataType("VarChar"));
        fm.addField(new FieldDef("apfcowc").setDataType("VarChar"));

        fm.addField(new FieldDef("showTableName").setDataType("Int"));
        fm.addField(new FieldDef("showTime").setDataType("Int"));
        fm.addField(new FieldDef("showOrderTime").setDataType("Int"));
        fm.addField(new FieldDef("showDateForKitchen").setDataType("Int"));

        fm.addField(new FieldDef("showWaiterName").setDataType("Int"));
        fm.addField(new FieldDef("showOrderNotes").setDataType("Int"));
        fm.addField(new FieldDef("showCustomerName").setDataType("Int"));
        fm.addField(new FieldDef("showCustomerPhone1").setDataType("Int"));
        fm.addField(new FieldDef("showCustomerAddress").setDataType("Int"));
        fm.addField(new FieldDef("showOrderLineNotes").setDataType("Int"));
        fm.addField(new FieldDef("showPiece").setDataType("Int"));
        fm.addField(new FieldDef("showPrice").setDataType("Int"));

        fm.addField(new FieldDef("footers").setDataType("VarChar"));
        fm.addField(new FieldDef("currencySymbol").setDataType("VarChar"));
        fm.addField(new FieldDef("showCompanyName").setDataType("Int"));
        fm.addField(new FieldDef("showCompanyLogo").setDataType("Int"));
        fm.addField(new FieldDef("companyLogo").setDataType("VarChar"));
        fm.addField(new FieldDef("companyQrCode").setDataType("VarChar"));
        fm.addField(new FieldDef("logoHeight").setDataType("Int"));
        fm.addField(new FieldDef("logoWidth").setDataType("Int"));

        fm.addField(new FieldDef("showInvoiceId").setDataType("Int"));
        fm.addField(new FieldDef("showTax").setDataType("Int"));
        fm.addField(new FieldDef("printTaxRates").setDataType("Int"));
        fm.addField(new FieldDef("showTaxOnTwoLines").setDataType("Int"));
        fm.addField(new FieldDef("taxName").setDataType("VarChar"));
        fm.addField(new FieldDef("showSerial").setDataType("Int"));
        fm.addField(new FieldDef("barcode").setDataType("Int"));
        fm.addField(new FieldDef("showLineDiscount").setDataType("Int"));

        fm.addField(new FieldDef("showOrderId").setDataType("Int"));
        fm.addField(new FieldDef("mergeSameOrderLines").setDataType("Int"));
        fm.addField(new FieldDef("showExtraInf").setDataType("Int"));
        fm.addField(new FieldDef("showTimeReady").setDataType("Int"));
        fm.addField(new FieldDef("showDeliveryPerson").setDataType("Int"));
        fm.addField(new FieldDef("showPaymentType").setDataType("Int"));
        fm.addField(new FieldDef("showReceiving").setDataType("Int"));
        fm.addField(new FieldDef("showBalance").setDataType("Int"));
        fm.addField(new FieldDef("showPersonCount").setDataType("Int"));
        fm.addField(new FieldDef("showMenuNotes").setDataType("Int"));

        // The s* columns hold free text, and each has a matching dNoteView editor below with a 100
        // character limit.
        fm.addField(new FieldDef("sorder_id").setDataType("VarChar"));
        fm.addField(new FieldDef("sinvoice_id").setDataType("VarChar"));
        fm.addField(new FieldDef("stable").setDataType("VarChar"));
        fm.addField(new FieldDef("sdate").setDataType("VarChar"));
        fm.addField(new FieldDef("stime").setDataType("VarChar"));
        fm.addField(new FieldDef("sorder_time").setDataType("VarChar"));
        fm.addField(new FieldDef("scustomer").setDataType("VarChar"));
        fm.addField(new FieldDef("swaiter").setDataType("VarChar"));
        fm.addField(new FieldDef("sdelivery_person").setDataType("VarChar"));
        fm.addField(new FieldDef("sperson_count").setDataType("VarChar"));
        fm.addField(new FieldDef("snotes").setDataType("VarChar"));
        fm.addField(new FieldDef("sdiscount").setDataType("VarChar"));
        fm.addField(new FieldDef("ssubtotal").setDataType("VarChar"));
        fm.addField(new FieldDef("stax").setDataType("VarChar"));
        fm.addField(new FieldDef("stotal").setDataType("VarChar"));
        fm.addField(new FieldDef("sreceiving").setDataType("VarChar"));
        fm.addField(new FieldDef("sbalancePU").setDataType("VarChar"));

        fm.addField(new FieldDef("ack").setDataType("VarChar"));
        fm.addField(new FieldDef("drm").setDataType("Int"));

        // ack is the optional printer name, up to 100 characters; when it is blank, the listener
        // fills the editor with getPrinterLabel's default.
        fm.addSingleSelectField(new FieldDef("ack")
                .setNullable(true)
                .setCaption(context.getString(R.string.name))
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dEditText")
        );

        // drm takes its choices from local_drm; isPrintAllowed treats only "0" as allowing
        // printing for the printer.
        fm.addSingleSelectField(new FieldDef("drm")
                .setNullable(true)
                .setCaption(context.getString(R.string.status))
                .setDataType("Int")
                .setListSource("local_drm")
                .setViewType("dRadio")
        );

        // prType value "1" drives both the printerFlags slots and the listener's prTypeOne branch,
        // which hides dataFmt and the kitchen options.
        fm.addSingleSelectField(new FieldDef("prType")
                .setCaption(context.getString(R.string.printer_type))
                .setDataType("Int")
                .setListSource("local_prType")
                .setViewType("dRadioVertical"));

        // dataFmt is hidden when prType is "1"; otherwise a dataFmt of "1" makes the listener
        // treat the printer as having a data format, with top margins, font size and logo options.
        fm.addSingleSelectField(new FieldDef("dataFmt")
                .setNullable(true)
                .setCaption(context.getString(R.string.data_format))
                .setDataType("Int")
                .setListSource("local_dataFmt")
                .setViewType("dRadio")
        );

        // Left and right margins default to 5 and are shown by the listener only when prType is
        // "1".
        fm.addSingleSelectField(new FieldDef("marginLeft")
                .setCaption(leftMarginText)
                .setDefaultValue("5")
                .setDataType("Int")
                .setViewType("dNumberView")
        );

        fm.addSingleSelectField(new FieldDef("marginRight")
                .setCaption(rightMarginText)
                .setDefaultValue("5")
                .setDataType("Int")
                .setViewType("dNumberView")
        );

        // marginTop and marginBottom share their captions with the marginTopT and marginBottomT
        // pair below; the listener makes sure only one pair is ever visible.
        fm.addSingleSelectField(new FieldDef("marginTop")
                .setCaption(topMarginText)
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dNumberView"));

        fm.addSingleSelectField(new FieldDef("marginBottom")
                .setCaption(bottomMarginText)
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dNumberView"));

        // Exactly one top/bottom pair is visible: with a data format the plain pair shows; without
        // one, prType cannot be "1" because prType "1" implies a data format, so the T pair shows
        // instead.
        fm.addSingleSelectField(new FieldDef("marginTopT")
                .setCaption(topMarginText)
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dNumberView"));

        fm.addSingleSelectField(new FieldDef("marginBottomT")
                .setCaption(bottomMarginText)
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dNumberView"));

        // Font size defaults to 8 and is visible only when the printer has a data format.
        fm.addSingleSelectField(new FieldDef("fontSize")
                .setCaption(context.getString(R.string.font_size))
                .setDefaultValue("8")
                .setDataType("Int")
                .setViewType("dNumberView")
        );

        // The "$" hint is placeholder text only; the stored symbol is limited to 5 characters and
        // is shown only for record 1.
        fm.addSingleSelectField(new FieldDef("currencySymbol")
                .setHint("$")
                .setMaxLength(5)
                .setCaption(currencySymbolText)
                .setDataType("VarChar")
                .setViewType("dEditText")
        );

        fm.addSingleSelectField(new FieldDef("showCompanyName")
                .setCaption(context.getString(R.string.printCompanyName))
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showCompanyLogo")
                .setCaption(context.getString(R.string.printCompanyLogo))
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        // companyLogo and companyQrCode have no visible editor (view None) but can hold long text
        // of up to 1000 characters.
        fm.addSingleSelectField(new FieldDef("companyLogo")
                .setMaxLength(1000)
                .setLongText(true)
                .setDataType("VarChar")
                .setViewType("None")
        );

        fm.addSingleSelectField(new FieldDef("companyQrCode")
                .setMaxLength(1000)
                .setLongText(true)
                .setDataType("VarChar")
                .setViewType("None")
        );

        // uploadLogo carries the help topic from MenuConfig.getHelpTopicFive as its default value
        // and starts hidden; the listener shows it only when logo printing applies, which needs
        // record 1, a data format and the logo checkbox on.
        fm.addSingleSelectField(new FieldDef("uploadLogo")
                .setCaption(context.getString(R.string.how_do_i_upload_my_logo))
                .setDefaultValue(MenuConfig.getHelpTopicFive(context))
                .setHidden(true)
                .setDataType("VarChar")
                .setViewType("dLinkView"));

        // logoHeight defaults to 10 and logoWidth to 8. The listener additionally hides the height
        // editor when its parsed value is not positive.
        fm.addSingleSelectField(new FieldDef("logoHeight")
                .setCaption(logoHeightText)
                .setDefaultValue("10")
                .setDataType("Int")
                .setViewType("dNumberView")
        );

        fm.addSingleSelectField(new FieldDef("logoWidth")
                .setCaption(logoWidthText)
                .setDefaultValue("8")
                .setDataType("Int")
                .setViewType("dNumberView")
        );

        // The hint is built from the address and phone captions; headers take up to 1000
        // characters and are shown only for record 1.
        fm.addSingleSelectField(new FieldDef("headers")
                .setCaption(context.getString(R.string.headers))
                .setHint(context.getString(R.string.address) + ", "
                        + context.getString(R.string.phone1) + " .. ")
                .setMaxLength(1000)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        // Choices come from local_kitchenNewAll; isKitchenPrintAll treats "2" as the only value
        // that turns printing of all lines off.
        fm.addSingleSelectField(new FieldDef("kitchenNewAll")
                .setCaption(printText)
                .setDataType("Int")
                .setListSource("local_kitchenNewAll")
                .setViewType("dRadioVertical")
        );

        fm.addSingleSelectField(new FieldDef("sorting")
                .setCaption(sortByText)
                .setDataType("Int")
                .setListSource("local_kitchen_sort")
                .setViewType("dRadioVertical")
        );

        // apfcowc defaults to "0" and is visible only for record 1.
        fm.addSingleSelectField(new FieldDef("apfcowc")
                .setCaption(context.getString(R.string.allow_print_for_customer_only_when_closing_order))
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        // printFromKitchen and printWhenSaved both default to "0"; the listener also forces them
        // back to "0" whenever they do not apply to the current record.
        fm.addSingleSelectField(new FieldDef("printFromKitchen")
                .setCaption(context.getString(R.string.print_from_kitchen))
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );
        fm.addSingleSelectField(new FieldDef("printWhenSaved")
                .setCaption(context.getString(R.string.print_when_saved))
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        // The checkbox defaults differ per option: for example date, table, time and order id
        // start at "1", while waiter, customer and invoice id start at "0".
        fm.addSingleSelectField(new FieldDef("showDateForKitchen")
                .setCaption(dateText)
                .setDefaultValue("1")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showInvoiceId")
                .setCaption(invoiceIdText)
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showPaymentType")
                .setCaption(paymentTypeText)
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showTableName")
                .setCaption(tableText)
                .setDefaultValue("1")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(
                new FieldDef("showTime")
                        .setCaption(timeText)
                        .setDefaultValue("1")
                        .setDataType("Int")
                        .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showOrderTime")
                .setCaption(orderTimeText)
                .setDefaultValue("1")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showWaiterName")
                .setCaption(waiterText)
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showDeliveryPerson")
                .setCaption(deliveryPersonText)
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showPersonCount")
                .setCaption(context.getString(R.string.person_count))
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showOrderId")
                .setCaption(orderIdText)
                .setDefaultValue("1")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showOrderNotes")
                .setCaption(notesText)
                .setDefaultValue("1")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showCustomerName")
                .setCaption(customerText)
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showCustomerPhone1")
                .setCaption(phone1Text)
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showCustomerAddress")
                .setCaption(addressText)
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showExtraInf")
                .setCaption(context.getString(R.string.customer_extra_informations))
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showTimeReady")
                .setCaption(context.getString(R.string.time_to_be_ready))
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("mergeSameOrderLines")
                .setCaption(context.getString(R.string.merge_same_order_lines))
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showSerial")
                .setCaption(context.getString(R.string.serial))
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showOrderLineNotes")
                .setCaption(descriptionsText)
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("barcode")
                .setCaption(context.getString(R.string.barcode))
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showMenuNotes")
                .setCaption(context.getString(R.string.menu_item_notes))
                .setDefaultValue("1")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showPiece")
                .setCaption(quantityText)
                .setDefaultValue("1")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showPrice")
                .setCaption(priceText)
                .setDefaultValue("1")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showLineDiscount")
                .setCaption(lineDiscountText)
                .setDefaultValue("1")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showReceiving")
                .setCaption(receivingText)
                .setDefaultValue("1")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showBalance")
                .setCaption(balanceText)
                .setDefaultValue("1")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showTax")
                .setCaption(taxText)
                .setDefaultValue("1")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        // printTaxRates and showTaxOnTwoLines exclude each other: the listener hides either one
        // while the other is "1".
        fm.addSingleSelectField(new FieldDef("printTaxRates")
                .setCaption(context.getString(R.string.show_taxes_for_each_tax_rate))
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("showTaxOnTwoLines")
                .setCaption(context.getString(R.string.show_tax_on_two_lines))
                .setDefaultValue("0")
                .setDataType("Int")
                .setViewType("dCheckBox")
        );

        fm.addSingleSelectField(new FieldDef("taxName")
                .setCaption(context.getString(R.string.tax_name))
                .setDataType("VarChar")
                .setMaxLength(100)
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("footers")
                .setCaption(footersText)
                .setMaxLength(1000)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        // desc_print_text starts hidden and has no matching addField declaration.
        fm.addSingleSelectField(new FieldDef("desc_print_text")
                .setCaption(context.getString(R.string.desc_print_text))
                .setDataType("VarChar")
                .setHidden(true)
                .setViewType("dVerticalView")
        );

        // The s* editors all share a shape: caption and hint from the same text, a 100 character
        // limit and the dNoteView view type.
        fm.addSingleSelectField(new FieldDef("sorder_id")
                .setCaption(orderIdText)
                .setHint(orderIdText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("sinvoice_id")
                .setCaption(invoiceIdText)
                .setHint(invoiceIdText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("stable")
                .setCaption(tableText)
                .setHint(tableText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("sdate")
                .setCaption(dateText)
                .setHint(dateText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("stime")
                .setCaption(timeText)
                .setHint(timeText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("sorder_time")
                .setCaption(orderTimeText)
                .setHint(orderTimeText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("scustomer")
                .setCaption(customerText)
                .setHint(customerText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("stime_ready")
                .setCaption(timeToBeReadyText)
                .setHint(timeToBeReadyText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("swaiter")
                .setCaption(waiterText)
                .setHint(waiterText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("sdelivery_person")
                .setCaption(deliveryPersonText)
                .setHint(deliveryPersonText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("sperson_count")
                .setCaption(context.getString(R.string.person_count))
                .setHint(context.getString(R.string.person_count))
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("snotes")
                .setCaption(notesText)
                .setHint(notesText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("sdiscount")
                .setCaption(context.getString(R.string.discount))
                .setHint(context.getString(R.string.discount))
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("ssubtotal")
                .setCaption(context.getString(R.string.subtotal))
                .setHint(context.getString(R.string.subtotal))
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("stax")
                .setCaption(taxText)
                .setHint(taxText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("stotal")
                .setCaption(context.getString(R.string.total))
                .setHint(context.getString(R.string.total))
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("sreceiving")
                .setCaption(receivingText)
                .setHint(receivingText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        fm.addSingleSelectField(new FieldDef("sbalancePU")
                .setCaption(balanceText)
                .setHint(balanceText)
                .setMaxLength(100)
                .setDataType("VarChar")
                .setViewType("dNoteView")
        );

        // The rid travels in the multi-select list with view type None.
        fm.addMultiSelectField(new FieldDef("rid")
                .setDataType("Int")
                .setViewType("None")
        );

        // finalFm and the FieldDef locals are final so the anonymous listener can capture them,
        // and each findColumn lookup runs once, when the form is built, not on every change.
        final RecordForm finalFm = fm;
        final FieldDef prType = finalFm.findColumn("prType");
        final FieldDef dataFmt = finalFm.findColumn("dataFmt");
        final FieldDef printFromKitchen = finalFm.findColumn("printFromKitchen");
        final FieldDef printWhenSaved = finalFm.findColumn("printWhenSaved");
        final FieldDef marginLeft = finalFm.findColumn("marginLeft");
        final FieldDef marginRight = finalFm.findColumn("marginRight");
        final FieldDef marginTop = finalFm.findColumn("marginTop");
        final FieldDef marginBottom = finalFm.findColumn("marginBottom");
        final FieldDef marginTopT = finalFm.findColumn("marginTopT");
        final FieldDef marginBottomT = finalFm.findColumn("marginBottomT");
        final FieldDef fontSize = finalFm.findColumn("fontSize");
        final FieldDef kitchenNewAll = finalFm.findColumn("kitchenNewAll");
        final FieldDef sorting = finalFm.findColumn("sorting");
        final FieldDef showCompanyLogo = finalFm.findColumn("showCompanyLogo");
        final FieldDef uploadLogo = finalFm.findColumn("uploadLogo");
        final FieldDef logoHeight = finalFm.findColumn("logoHeight");
        final FieldDef logoWidth = finalFm.findColumn("logoWidth");
        final FieldDef showDateForKitchen = finalFm.findColumn("showDateForKitchen");
        final FieldDef showPiece = finalFm.findColumn("showPiece");
        final FieldDef showPrice = finalFm.findColumn("showPrice");
        final FieldDef apfcowc = finalFm.findColumn("apfcowc");
        final FieldDef headers = finalFm.findColumn("headers");
        final FieldDef footers = finalFm.findColumn("footers");
        final FieldDef currencySymbol = finalFm.findColumn("currencySymbol");
        final FieldDef showTax = finalFm.findColumn("showTax");
        final FieldDef showTaxOnTwoLines = finalFm.findColumn("showTaxOnTwoLines");
        final FieldDef printTaxRates = finalFm.findColumn("printTaxRates");
        final FieldDef taxName = finalFm.findColumn("taxName");
        final FieldDef showSerial = finalFm.findColumn("showSerial");
        final FieldDef barcode = finalFm.findColumn("barcode");
        final FieldDef showLineDiscount = finalFm.findColumn("showLineDiscount");
        final FieldDef mergeSameOrderLines = finalFm.findColumn("mergeSameOrderLines");
        final FieldDef showReceiving = finalFm.findColumn("showReceiving");
        final FieldDef showBalance = finalFm.findColumn("showBalance");
        final FieldDef showPaymentType = finalFm.findColumn("showPaymentType");
        final FieldDef showMenuNotes = finalFm.findColumn("showMenuNotes");
        final FieldDef showOrderTime = finalFm.findColumn("showOrderTime");
        final FieldDef sdate = finalFm.findColumn("sdate");
        final FieldDef stime = finalFm.findColumn("stime");
        final FieldDef sorder_time = finalFm.findColumn("sorder_time");
        final FieldDef sdiscount = finalFm.findColumn("sdiscount");
        final FieldDef ssubtotal = finalFm.findColumn("ssubtotal");
        final FieldDef stax = finalFm.findColumn("stax");
        final FieldDef stotal = finalFm.findColumn("stotal");
        final FieldDef sreceiving = finalFm.findColumn("sreceiving");
        final FieldDef sbalancePU = finalFm.findColumn("sbalancePU");
        final FieldDef ack = finalFm.findColumn("ack");
        final FieldDef drm = finalFm.findColumn("drm");

        // shows or hides the fields that depend on the printer record and its type
        FieldDef.FieldChangeListener onValueChanged = new FieldDef.FieldChangeListener() {
            @Override
            public void onChanged(FieldDef sender) {
                // Views may only be changed on the Android main thread, so a change raised from
                // any other thread is ignored.
                if (Looper.myLooper() != Looper.getMainLooper()) return;

                // Record "1" is the one getPrinterLabel calls the payment printer, and most
                // visibility rules below split on this single test.
                Boolean isPrinterOne = finalFm.getRecordId().equals("1");

                // prType's view acts as the readiness check: the calls below assume every other
                // view exists once prType's does, so a missing one ends the listener before any of
                // them run.
                if (prType.getView() == null) return;
                Boolean prTypeOne = prType.getValue().equals("1");
                // hasDataFormat is true for prType "1" whatever dataFmt holds, and otherwise only
                // when dataFmt is "1": prType "2" with dataFmt "0" gives false, while prType "1"
                // with dataFmt "0" gives true.
                Boolean hasDataFormat = prTypeOne || dataFmt.getValue().equals("1");
                // Logo options need all three conditions at once: a data format, the logo checkbox
                // on, and record 1.
                Boolean showHideCompanyLogo = hasDataFormat && showCompanyLogo.getValue().equals("1") && isPrinterOne;

                // With prType "1", dataFmt is hidden and the left and right margins are shown; any
                // other prType reverses both.
                dataFmt.getView().setVisible(!prTypeOne);
                marginLeft.getView().setVisible(prTypeOne);
                marginRight.getView().setVisible(prTypeOne);
                marginTop.getView().setVisible(hasDataFormat);
                marginBottom.getView().setVisible(hasDataFormat);
                marginTopT.getView().setVisible(!hasDataFormat && !prTypeOne);
                marginBottomT.getView().setVisible(!hasDataFormat && !prTypeOne);
                fontSize.getView().setVisible(hasDataFormat);
                // Sorting and kitchenNewAll only apply to records other than 1 whose prType is not
                // "1"; for example, record 2 with prType "2" shows both.
                kitchenNewAll.getView().setVisible(!prTypeOne && !isPrinterOne);
                sorting.getView().setVisible(!prTypeOne && !isPrinterOne);
                showCompanyLogo.getView().setVisible(hasDataFormat && isPrinterOne);
                uploadLogo.getView().setVisible(showHideCompanyLogo);

                // The height editor needs a positive stored height as well: with the logo enabled,
                // "10" shows it and "0" hides it, while logoWidth ignores its own value.
                logoHeight.getView().setVisible(showHideCompanyLogo && AppUtils.parseInteger(logoHeight.getValue()) > 0);
                logoWidth.getView().setVisible(showHideCompanyLogo);

                // From here on the split is by record: kitchen-side options show only for records
                // other than 1, and price, tax, header, footer and total options only for record
                // 1.
                showDateForKitchen.getView().setVisible(!isPrinterOne);
                showMenuNotes.getView().setVisible(!isPrinterOne);
                showPiece.getView().setVisible(isPrinterOne);
                showPrice.getView().setVisible(isPrinterOne);
                apfcowc.getView().setVisible(isPrinterOne);
                headers.getView().setVisible(isPrinterOne);
                footers.getView().setVisible(isPrinterOne);
                currencySymbol.getView().setVisible(isPrinterOne);
                showTax.getView().setVisible(isPrinterOne);

                // With showTax "1", setting printTaxRates to "1" hides showTaxOnTwoLines and
                // leaves printTaxRates visible; with both "0" both are shown. showTax "0" or a
                // record other than 1 hides both.
                showTaxOnTwoLines.getView().setVisible(isPrinterOne && showTax.getValue().equals("1") && !printTaxRates.getValue().equals("1"));
                printTaxRates.getView().setVisible(isPrinterOne && showTax.getValue().equals("1") && !showTaxOnTwoLines.getValue().equals("1"));

                taxName.getView().setVisible(isPrinterOne && showTax.getValue().equals("1"));
                showSerial.getView().setVisible(isPrinterOne);
                barcode.getView().setVisible(isPrinterOne);
                showLineDiscount.getView().setVisible(isPrinterOne);
                mergeSameOrderLines.getView().setVisible(isPrinterOne);
                showReceiving.getView().setVisible(isPrinterOne);
                showBalance.getView().setVisible(isPrinterOne);
                showPaymentType.getView().setVisible(isPrinterOne);
                showOrderTime.getView().setVisible(isPrinterOne);
                // sdate is the only s* label shown for records other than 1; the others in this
                // group appear only for record 1.
                sdate.getView().setVisible(!isPrinterOne);
                stime.getView().setVisible(isPrinterOne);
                sorder_time.getView().setVisible(isPrinterOne);
                sdiscount.getView().setVisible(isPrinterOne);
                ssubtotal.getView().setVisible(isPrinterOne);
                stax.getView().setVisible(isPrinterOne);
                stotal.getView().setVisible(isPrinterOne);
                sreceiving.getView().setVisible(isPrinterOne);
                sbalancePU.getView().setVisible(isPrinterOne);
                // drm and ack are shown only for records other than 1, so record 1's status and
                // name are not edited here.
                drm.getView().setVisible(!isPrinterOne);
                ack.getView().setVisible(!isPrinterOne);
                // A non-blank "ack" text is kept. Otherwise the computed default label is shown.
                // For example, record "4" with no name shows the kitchen caption followed by " 3".
                if (ack.getValue().trim().equals("")) {
                    ack.getView().setValue(getPrinterLabel(context, finalFm.getRecordId()));
                }

                // printFromKitchen applies only to records other than 1 whose prType is not "1";
                // otherwise it is hidden and its view is reset to "0".
                Boolean showPrintFromKitchen = !prTypeOne && !isPrinterOne;
                printFromKitchen.getView().setVisible(showPrintFromKitchen);

                if (prTypeOne || isPrinterOne) {
                    printFromKitchen.getView().setValue("0");
                }

                // printWhenSaved needs the same conditions plus printFromKitchen "1": record 2
                // with prType "2" and printFromKitchen "1" shows it, while printFromKitchen "0"
                // hides it and resets its view to "0". These checks read printFromKitchen after
                // the reset above.
                Boolean showPrintWhenSaved = !prTypeOne && !isPrinterOne && printFromKitchen.getValue().equals("1");
                printWhenSaved.getView().setVisible(showPrintWhenSaved);

                if (printFromKitchen.getValue().equals("0")) {
                    printWhenSaved.getView().setValue("0");
                }
            }
        };

        // The listener is attached to the seven fields whose values feed its conditions; edits to
        // any other field, such as logoHeight, do not rerun it.
        prType.setOnValueChangedListener(onValueChanged);
        dataFmt.setOnValueChangedListener(onValueChanged);
        showCompanyLogo.setOnValueChangedListener(onValueChanged);
        printFromKitchen.setOnValueChangedListener(onValueChanged);
        showTax.setOnValueChangedListener(onValueChanged);
        showTaxOnTwoLines.setOnValueChangedListener(onValueChanged);
        printTaxRates.setOnValueChangedListener(onValueChanged);

        return fm;
    }

    /**
     * Builds a flat list over cafPrintList with rid, drm and a calculated ack. Its loadResult
     * fills blank names with getPrinterLabel, and getPrintList prefers this table whenever the
     * data store has it.
     */
    public static RecordForm buildPrintListSettings(final Context ctx) {
        RecordForm fm = new RecordForm("cafPrintList") {
            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null) return dr;
                // A non-null tag marks a DataRows that has already been processed, so repeated
                // loads of the same object skip the fill.
                if (dr.getTag() != null) return dr;
                // fill empty names with the default printer label once
                for (Bundle bundle : (List<Bundle>) dr.getRows()) {
                    // Only an exactly empty ack is filled here; a name made of spaces is kept,
                    // while getAckText would treat it as blank.
                    if (bundle.getString("ack", "").equals("")) {
                        String printerLabel = getPrinterLabel(ctx, bundle.getString("rid", ""));
                        bundle.putString("ack", printerLabel);
                    }
                }
                // Tagging after the loop marks these rows as filled for the tag check above.
                dr.setTag("1");
                return dr;
            }
        };

        fm.setQueryName("dr");
        // rid and drm are nullable and ack is marked calculated, so the list carries the id, the
        // drm value and the resolved name.
        fm.setFlat(true)
                .addField(new FieldDef("rid").setNullable(true).setDataType("Int"))
                .addField(new FieldDef("drm").setNullable(true).setDataType("Int"))
                .addField(new FieldDef("ack").setCalculated(true).setDataType("VarChar"));

        // resolveMultiValues runs last, and its return value is what callers of this method
        // receive.
        return fm.resolveMultiValues(ctx);
    }

}
