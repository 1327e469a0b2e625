/*
 * Runs the screen for one restaurant order, table or customer, where menu items become lines whose
 * quantity, price, notes and discount can be edited before the order is saved, printed, paid,
 * finished, cancelled, moved or converted. onCreate picks permission flags by order type and calls
 * loadOrder, which queues loads in resetOrderData; when ServerSync completes, checkOrderTable
 * applies settings, builds the layout and renders. Edits only change Bundles in orderLines.
 * saveOrderWithMode turns them into a batch of server commands by diffing against originalDetails,
 * and submitOrder closes the batch, queues printing and reloads, and runs it. Static fields hold
 * cached preferences and print and paying state.
 */
package biz.taldarel.caferestoran;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.entity.view.BundleTotals;
import app.entity.view.BundleWithItems;
import app.entity.view.CheckBoxRowAdapter;
import app.entity.view.ColorTheme;
import app.entity.view.ColumnCell;
import app.entity.view.DataRows;
import app.entity.view.DataTableAdapter;
import app.entity.view.DateRanges;
import app.entity.view.FieldDef;
import app.entity.view.FormBuilder;
import app.entity.view.LabelView;
import app.entity.view.MinHeightRowView;
import app.entity.view.VerticalView;
import app.entity.view.RecordForm;
import app.entity.view.ReportFilter;
import app.entity.view.PlainViewItem;
import app.entity.view.TableRowView;
import com.google.zxing.integration.android.IntentIntegrator;
import app.menu.KitchenReports;
import app.menu.MenuConfig;
import app.menu.OrderItemsLayout;
import app.menu.FcmSender;
import app.menu.ReportFactory2;
import app.menu.OrderSchemas;
import app.menu.PrinterSettings;
import app.menu.ReceiptFormatter;
import com.google.zxing.integration.android.IntentResult;
import app.menu.TicketBuilder;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class orderDetailActivity extends app.menu.BaseActivity {
    /**
     * Preference caches shared by every instance: null, 0 or an empty string means "not read yet",
     * and the matching getter then loads the value from stored preferences. onCreate clears
     * printWhenPaying, showTime, alwaysAddNewLine, editOrderInfoFirst and defaultPaymentType, so
     * those are reread for each screen. menuStyle, showInfo and saveAndPrintFunction keep their
     * value for the life of the process.
     */
    public static String defaultPaymentType;
    public static int printWhenPaying;
    public static Boolean showTime;
    public static Boolean alwaysAddNewLine;
    public static Boolean editOrderInfoFirst;
    public static String saveAndPrintFunction = "";
    public static int menuStyle;
    public static Boolean showInfo;
    /**
     * Encodes both whether and where to print. 0 means no printing. submitOrder prints, or closes
     * after printing, when it is above 0; getKitchenIndex maps it to a kitchen report slot;
     * setKitchenReportFilter reacts to odd values. onCreate and every options menu action reset it
     * to 0 before an action may set it again.
     */
    public static int printMode;
    /**
     * True only while the payment menu action is running. sumColumn and distributeDiscount limit
     * their sums to selectedRows only when this is set and the selection is partial, and
     * setKitchenReportFilter ignores the selection while it is set.
     */
    public static boolean payingMode;
    public static boolean finishing;
    /**
     * Clone of the order lines taken in checkOrderTable right after loading. saveOrderWithMode
     * diffs against it to find deleted and changed lines, and shouldSaveLine uses it to skip
     * unchanged ones. validateOrder sends its amount sum so the server can reject a save when the
     * order changed elsewhere. resetOrderData clears it before each reload.
     */
    public static DataRows originalDetails;
    /**
     * Chooses which field of the line edit dialog gets focus and the keyboard: notes when true,
     * quantity when false. Editing the quantity sets it false and editing the notes sets it true.
     * Because it is static, the choice carries over to the next dialog and the next screen.
     */
    public static Boolean focusOnNameFirst = Boolean.TRUE;
    /**
     * Both locks are taken with tryLock, so an action is skipped rather than queued when the lock
     * is unavailable. Each is released only if the current thread holds it. menuLock wraps options
     * menu handling and clickLock wraps the payment buttons.
     */
    public static final ReentrantLock menuLock = new ReentrantLock();
    public static final ReentrantLock clickLock = new ReentrantLock();
    public MenuItem activityLogsItem;
    public MenuItem cancelOrderItem;
    public MenuItem saveItem;
    public AlertDialog splitDialog;
    public MenuItem renewItem;
    public MenuItem paymentItem;
    public MenuItem saveAndPrintItem;
    public MenuItem saveAndPrintTableItem;
    public MenuItem saveAndShareItem;
    public MenuItem changeTableItem;
    public MenuItem settingsItem;
    public MenuItem finishAllAndSaveItem;
    public MenuItem finishAndSaveItem;
    public MenuItem convertToCustomerItem;
    public MenuItem deleteLinesItem;
    public RecordForm tableOrder;
    public RecordForm customerOrder;
    public RecordForm orderData;
    public RecordForm orderLines;
    public RecordForm menuItems;
    public RecordForm orderListData;
    /**
     * lineTable renders the order lines with inc, dec and edt image columns and row checkboxes,
     * and menuTable renders the menu items that are tapped to add lines; both are created in
     * setupLayout.
     */
    public ColorTheme lineTable;
    public OrderItemsLayout menuTable;
    public TextView totalText;
    public TextView nameText;
    /**
     * Header editor built lazily by ensureNameEditor; fillHeader seeds it from orderData, and
     * showEditOrderDialog copies its values back into orderData on OK.
     */
    public RecordForm orderEdit = null;
    public Boolean dataChanged = Boolean.FALSE;
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Set in setupLayout to whether the screen is taller than it is wide. When true, lines and
     * menu are stacked, with a floating button that shrinks the lines to reveal the menu;
     * otherwise lines and menu sit side by side.
     */
    public boolean isWide = true;
    public CoordinatorLayout rootLayout = null;
    public FloatingActionButton fab = null;
    /**
     * Permission flags copied from main for the order type in onCreate. applyFirstWaiterRule may
     * later turn canEdit, canModify and canCancelOrder off, and setupLayout and
     * updateMenuVisibility read these flags to decide what is shown.
     */
    public boolean canPay = false;
    public boolean canCancelOrder = false;
    public boolean canEdit = false;
    public boolean canEditNotes = false;
    public boolean canModify = false;
    /**
     * Order settings copied from the cafSettings entity in checkOrderTable; the initial values
     * here apply only until the first load completes.
     */
    public boolean allowLineDiscount = false;
    public boolean forbidZeroTotal = false;
    public boolean requireCancelReason = false;
    public boolean allowTotalDiscount = false;
    public int separatorType = 1;
    public boolean allowPartialPayment = true;
    public boolean allowEditOnlyFirstWaiter = false;
    public boolean checkOrderDate = true;
    public String currentUserId = "";
    /**
     * priceType 2 means prices exclude tax, so totals add the tax on top and calcTaxAmount uses
     * rate/100. Any other value treats the tax as already included in the price.
     */
    public int priceType = 1;
    public int orderType = 1;
    public int tableRid = 0;
    public DataRows printOrders = null;
    /**
     * Sum selectors for sumColumn. typeSubtotal always sums every line. During a partial payment
     * while paying, typeGrandTotal sums the selected lines and typeSelectedTotal sums the lines
     * that are not selected.
     */
    public int typeSubtotal = 1;
    public int typeGrandTotal = 2;
    public int typeSelectedTotal = 3;
    /**
     * Lines whose checkbox is ticked, rebuilt by updateRowSelection from the rowSel flags and set
     * back to null by refreshView and checkOrderTable. It drives partial payment, finishing or
     * deleting selected lines, and which options menu items are visible.
     */
    public List selectedRows = null;
    public boolean statusChanged = false;
    public AlertDialog searchDialog = null;
    /**
     * Collects the change log of one save: new, changed, deleted, moved and paid lines, header
     * changes, kitchen flags and parameters. saveOrderWithMode starts a new one for each save,
     * prepareSaveRequest adds its record to the batch, and submitOrder sends it through
     * FcmSender after a successful sync.
     */
    public TicketBuilder saveRequest = null;
    /**
     * Save modes passed to requestSave, saveOrder and saveOrderWithMode. partialPayMode saves only
     * selectedRows, payMode and partialPayMode log the lines as paid, and changeTableMode logs
     * them as moved.
     */
    public int saveMode = 1;
    public int payMode = 2;
    public int partialPayMode = 3;
    public int printCustomerMode = 4;
    public int printShareMode = 5;
    public int finishAllMode = 6;
    public int finishMode = 7;
    public int changeTableMode = 8;
    /**
     * Re-entry guards between the discount amount and discount percent fields. The percent handler
     * writes the amount, and the amount handler must not clear the percent that caused that write;
     * the percent handler in turn ignores changes fired while the amount handler runs.
     */
    public Boolean discountUpdating = Boolean.FALSE;
    public Boolean percentUpdating = Boolean.FALSE;

    /**
     * Fills the scanner prompt texts with localized strings, then starts the scan. The result
     * comes back through onActivityResult to onBarcodeScanned.
     */
    public static void startBarcodeScan(Activity activity) {
        IntentIntegrator scanner = new IntentIntegrator(activity);
        scanner.setTitle(activity.getString(R.string.install_barcode_scanner));
        scanner.setMessage(activity.getString(R.string.install_barcode_scanner_def_msg));
        scanner.setButtonYes(activity.getString(R.string.yes));
        scanner.setButtonNo(activity.getString(R.string.no));
        scanner.initiateScan();
    }

    /**
     * Asks for a mandatory reason before cancelling. The callback runs and the dialog closes only
     * when checkRequired accepts the text, which is limited to 4000 characters; "no" just closes
     * without calling back.
     */
    public static void showCancelReasonDialog(final Context context, final ReasonCallback reasonCallback) {
        ScrollView form = new ScrollView(context);
        ViewGroup dialogView = AppUtils.newVerticalLayout(context);
        form.addView(dialogView);
        dialogView.addView(AppUtils.newDialogTitle(context, context.getString(R.string.willBeCancel)));
        final MinHeightRowView layText = new MinHeightRowView(context);
        layText.label.setText(R.string.the_reason_for_canceling_the_order_must_be_entered);
        AppUtils.setMaxLength(layText.getEditText(), 4000);
        dialogView.addView(layText.container);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(form).create();
        dialogView.addView(AppUtils.newButtonBar(context, R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.checkRequired(layText.getEditText(), context.getString(R.string.you_must_enter))) {
                    ReasonCallback callback = reasonCallback;
                    if (callback != null) {
                        callback.onReason(layText.getValue());
                    }
                    dialog.dismiss();
                }
            }
        }, R.string.no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        dialog.show();
    }

    /**
     * Each of these setters writes the stored preference and the static cache only when the new
     * value differs from the cached one; booleans are stored as "1" or "0".
     */
    public static void setAlwaysAddNewLine(BaseActivity activity, Boolean value) {
        if (alwaysAddNewLine != value) {
            AppUtils.savePreference(activity, "alwaysAddNewLine", value.booleanValue() ? "1" : "0");
            alwaysAddNewLine = value;
        }
    }

    /**
     * Calls equals on the cached value, so getDefaultPaymentType must have run first;
     * showSettingsDialog reads it while building the dialog, before this can be reached.
     */
    public static void setDefaultPaymentType(BaseActivity activity, String value) {
        if (!defaultPaymentType.equals(value)) {
            AppUtils.savePreference(activity, "defaultPaymentType", value);
            defaultPaymentType = value;
        }
    }

    public static void setEditOrderInfoFirst(BaseActivity activity, Boolean value) {
        if (editOrderInfoFirst != value) {
            AppUtils.savePreference(activity, "editOrderInfoFirst", value.booleanValue() ? "1" : "0");
            editOrderInfoFirst = value;
        }
    }

    /**
     * Reads the stored type once, defaulting to "0". showPaymentDialog treats any value above 0 as
     * a preset type and skips the chooser.
     */
    public static String getDefaultPaymentType(BaseActivity activity) {
        if (defaultPaymentType == null) {
            defaultPaymentType = AppUtils.readPreference(activity, "defaultPaymentType", "0");
        }
        return defaultPaymentType;
    }

    /**
     * Turns printMode into a report name: getKitchenIndex 1 to 5 gives "cafKitchen1" to
     * "cafKitchen5", and anything else returns null, so queueKitchenPrint skips local printing.
     * For example printMode 6 gives index 2 and "cafKitchen2".
     */
    public static RecordForm getKitchenReport(BaseActivity activity) {
        int kitchenIndex = getKitchenIndex();
        if (kitchenIndex >= 1 && kitchenIndex <= 5) {
            String index = "" + kitchenIndex;
            return KitchenReports.createKitchen(activity, "cafKitchen" + index);
        }
        return null;
    }

    /**
     * 0 marks an unread value. The stored default is "3" and a stored 0 becomes 2, after which the
     * result is written back. Styles 1, 2 and 3 pick the headline, module and list icons in
     * getMenuStyleIconId.
     */
    public static int getMenuStyle(BaseActivity activity) {
        if (menuStyle == 0) {
            if ((menuStyle = AppUtils.toInt(AppUtils.readPreference(activity, "menuStyle", "3"))) == 0) {
                menuStyle = 2;
            }
            setMenuStyle(activity, menuStyle);
        }
        return menuStyle;
    }

    public static void setMenuStyle(BaseActivity activity, int value) {
        if (orderDetailActivity.menuStyle != value) {
            AppUtils.savePreference(activity, "menuStyle", "" + value);
            orderDetailActivity.menuStyle = value;
        }
    }

    /**
     * A stored 0 cannot be told apart from "not read yet", so with that setting the preference is
     * read again on every call.
     */
    public static int getPrintWhenPaying(BaseActivity activity) {
        if (printWhenPaying == 0) {
            setPrintWhenPaying(activity, printWhenPaying = AppUtils.toInt(AppUtils.readPreference(activity, "printWhenPaying", "0")));
        }
        return printWhenPaying;
    }

    /**
     * The empty string marks "not read" and is also the stored default; in that case
     * onSaveAndPrintClick asks the user to choose a function.
     */
    public static String getSaveAndPrintFunction(BaseActivity activity) {
        if (saveAndPrintFunction.equals("")) {
            saveAndPrintFunction = AppUtils.readPreference(activity, "saveAndPrintFunction", "");
        }
        return saveAndPrintFunction;
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setIcon(android.R.drawable.ic_dialog_info).show();
    }

    /**
     * Queues a command that stores the reason text for the order rid; it runs with the rest of the
     * batch when the caller submits it.
     */
    public static void saveCancelReason(String rid, String reason) {
        ServerSync.command("cafOrderCancelReasonSet").param("rid", rid, "Int").param("ack", reason, "VarChar");
    }

    public static void setPrintWhenPaying(BaseActivity activity, int value) {
        if (printWhenPaying != value) {
            AppUtils.savePreference(activity, "printWhenPaying", "" + value);
            printWhenPaying = value;
        }
    }

    public static Boolean getAlwaysAddNewLine(BaseActivity activity) {
        if (alwaysAddNewLine == null) {
            setAlwaysAddNewLine(activity, alwaysAddNewLine = AppUtils.readPreference(activity, "alwaysAddNewLine", "0").equals("1"));
        }
        return alwaysAddNewLine;
    }

    public static void setSaveAndPrintFunction(BaseActivity activity, String value) {
        if (!saveAndPrintFunction.equals(value)) {
            AppUtils.savePreference(activity, "saveAndPrintFunction", value);
            saveAndPrintFunction = value;
        }
    }

    /**
     * Parses both strings, adds them and rounds through AppUtils.round; for example "10.5" and
     * "1.89" give 12.39. addAmountsAsString formats the same result as an amount string.
     */
    public static double addAmounts(String amount1, String amount2) {
        return AppUtils.round(AppUtils.toDouble(amount1) + AppUtils.toDouble(amount2));
    }

    public static String addAmountsAsString(String amount1, String amount2) {
        return AppUtils.toAmountString(addAmounts(amount1, amount2));
    }

    public static Boolean getEditOrderInfoFirst(BaseActivity activity) {
        if (editOrderInfoFirst == null) {
            setEditOrderInfoFirst(activity, editOrderInfoFirst = AppUtils.readPreference(activity, "editOrderInfoFirst", "0").equals("1"));
        }
        return editOrderInfoFirst;
    }

    public static void setShowInfo(BaseActivity activity, Boolean value) {
        if (showInfo != value) {
            AppUtils.savePreference(activity, "showInfo", value.booleanValue() ? "1" : "0");
            showInfo = value;
        }
    }

    public static void setShowTime(BaseActivity activity, Boolean value) {
        if (showTime != value) {
            AppUtils.savePreference(activity, "showTime", value.booleanValue() ? "1" : "0");
            showTime = value;
        }
    }

    public static Boolean getShowInfo(BaseActivity activity) {
        if (showInfo == null) {
            setShowInfo(activity, showInfo = AppUtils.readPreference(activity, "showInfo", "0").equals("1"));
        }
        return showInfo;
    }

    public static Boolean getShowTime(BaseActivity activity) {
        if (showTime == null) {
            setShowTime(activity, showTime = AppUtils.readPreference(activity, "showTime", "0").equals("1"));
        }
        return showTime;
    }

    /**
     * No notes and no link shows a "no data" alert, and notes without a link are shown in an
     * alert. Any link opens infoActivity with the header, notes and link as extras.
     */
    public static void showNotesOrInfo(Context context, Bundle item) {
        String header = item.getString("ack", "");
        String notes = item.getString("notlar", "");
        String url = item.getString("link", "");
        if (url.equals("") && notes.equals("")) {
            showAlert(context, header, context.getString(R.string.no_data));
        } else if (!notes.equals("") && url.equals("")) {
            showAlert(context, header, notes);
        } else {
            Intent intent = new Intent(context, infoActivity.class);
            intent.putExtra("ack", header);
            intent.putExtra("notlar", notes);
            intent.putExtra("link", url);
            context.startActivity(intent);
        }
    }

    /**
     * Offers the item's preset descriptions when the menu row lists their rids in readyDesc. A
     * null onClick means the call comes from addLine, so every exit path ends in
     * editOnAddIfNeeded; with a listener, that listener runs after OK instead. On OK the checked
     * descriptions become the line's notes, and their prices and costs are added to the menu
     * item's base price.
     */
    public final void showReadyDescriptions(final Bundle menuItem, final Bundle lineItem, final View.OnClickListener onClick) {
        String readyDesc = menuItem.getString("readyDesc", "");
        if (readyDesc.equals("")) {
            if (onClick == null) {
                editOnAddIfNeeded(menuItem, lineItem);
            }
            return;
        }
        // The cached description list is filtered into a fresh "readyDesc" cache table, which is
        // removed first so an earlier selection does not linger.
        DataRows readyList = ServerSync.cache().get("cafReadyDescList");
        if (readyList != null && readyList.size() != 0) {
            ServerSync.cache().remove("readyDesc");
            final DataRows descList = ServerSync.cache().create("readyDesc");
            descList.setColumns(new String[]{"rid,", "ack", "price", "costPrice"});
            // Wrapping both sides in commas matches whole rids only: with readyDesc "3,11" the
            // text ",3,11," contains ",11," but not ",1,".
            String rids = "," + readyDesc + ",";
            for (Bundle d : (List<Bundle>) readyList.getRows()) {
                if (rids.contains("," + d.getString("rid", "") + ",")) {
                    descList.getRows().add(d);
                }
            }
            if (descList.size() == 0) {
                if (onClick == null) {
                    editOnAddIfNeeded(menuItem, lineItem);
                }
                return;
            }
            ListView listView = AppUtils.newListView(this);
            listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            AppUtils.setBackground(listView, R.drawable.border_top_bottom);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    descList.getRow(position);
                }
            });
            RecordForm descForm = ServerSync.entity("cafReadyDescList");
            List<FieldDef> cols = new ArrayList<>();
            cols.add(descForm.column("ack"));
            cols.add(descForm.column("price"));
            final CheckBoxRowAdapter adapter = new CheckBoxRowAdapter(this, descList.getQueryKey());
            adapter.setCols(cols);
            adapter.setSelectable(true);
            adapter.ensureCheckColumn();
            listView.setAdapter(adapter);
            // The list is sized to its rows but capped at half the screen height; for example 5
            // rows of 48 px with 1 px dividers need 5*48+4 = 244 px.
            int maxHeight = screenHeight * 50 / 100;
            AppUtils.setHeight(listView, Math.min(AppUtils.getRowHeight(listView, 0) * descList.size() + (descList.size() - 1) * listView.getDividerHeight(), maxHeight));
            ScrollView form = new ScrollView(this);
            final AlertDialog dialog = new AlertDialog.Builder(this).setView(form).create();
            TableLayout table = AppUtils.newTableLayout(this);
            table.setBackgroundColor(Color.WHITE);
            form.addView(table);
            TableRow caption = FormBuilder.newRow(this);
            caption.setBackgroundColor(AppUtils.primaryColor);
            table.addView(caption);
            TextView captText = ColorTheme.newLabel(this);
            captText.setText(R.string.ready_order_descriptions);
            captText.setTextColor(Color.WHITE);
            ColorTheme.setViewWeight(captText);
            caption.addView(captText);
            table.addView(listView);
            table.addView(AppUtils.newButtonBar(this, R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // separatorType 2 joins the checked descriptions one per line; otherwise they
                    // are joined with commas and any line breaks inside them become spaces.
                    if (separatorType == 2) {
                        lineItem.putString("notlar", ServerSync.joinChecked(descList, adapter.getCols(), "\n"));
                    } else {
                        lineItem.putString("notlar", ServerSync.joinChecked(descList, adapter.getCols(), ", ").replace("\n", " "));
                    }
                    double totalPrice = 0.0;
                    double totalCost = 0.0;
                    for (Bundle d : (List<Bundle>) descList.getRows()) {
                        if (d.getString("check") != null) {
                            totalPrice += AppUtils.toDouble(d.getString("price", "0"));
                            totalCost += AppUtils.toDouble(d.getString("costPrice", "0"));
                        }
                    }
                    // Price and cost are rebuilt from the menu row's base fiyat and costPrice
                    // rather than from the line, so choosing again does not stack surcharges; for
                    // example base 20 with checked 2 and 3 gives 25. setLineQuantity then
                    // recomputes the amount at the new price.
                    if (totalPrice > 0.0 || onClick != null) {
                        Bundle menuRow = ServerSync.cache().get("cafMenuList").find("rid", lineItem.getString("cafUrunler_rid", ""));
                        double price = totalPrice + AppUtils.toDouble(menuRow.getString("fiyat", "0"));
                        lineItem.putString("fiyat", AppUtils.toNumberString(AppUtils.roundTo(price, AppUtils.extraDecimals)));
                        double cost = totalCost + AppUtils.toDouble(menuRow.getString("costPrice", "0"));
                        lineItem.putString("cost", AppUtils.toNumberString(AppUtils.roundTo(cost, AppUtils.extraDecimals)));
                        setLineQuantity(lineItem, AppUtils.toDouble(lineItem.getString("miktar", "0")));
                    }
                    refreshAll();
                    showLineCountdown();
                    if (onClick == null) {
                        editOnAddIfNeeded(menuItem, lineItem);
                    } else {
                        onClick.onClick(null);
                    }
                    dialog.dismiss();
                }
            }, R.string.close, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClick == null) {
                        editOnAddIfNeeded(menuItem, lineItem);
                    }
                    dialog.dismiss();
                }
            }));
            dialog.show();
            return;
        }
        if (onClick == null) {
            editOnAddIfNeeded(menuItem, lineItem);
        }
    }

    /**
     * Builds the single-choice field for the save-and-print function from the "orPrint" source,
     * after loading the printer list, preset to the stored function.
     */
    public final PlainViewItem buildSaveAndPrintSetting() {
        orderTableActivity.buildPrintShareMenu(this, false, true);
        PlainViewItem selectView = setSingleSelectVerticalView();
        selectView.field = new FieldDef("saveAndPrint").setListName("orPrint").setTitle(getString(R.string.save_and_print));
        selectView.setValue(getSaveAndPrintFunction(this));
        selectView.label.setText(R.string.save_and_print);
        return selectView;
    }

    public final String formatTaxAmount(int sumType) {
        return AppUtils.toAmountString(sumColumn(sumType, "tax"));
    }

    /**
     * Runs after loadOrder's sync completes. If the lines did not load, the screen closes.
     * Otherwise it copies the settings into fields, picks or creates the order record, applies the
     * first-waiter rule, and rebuilds the layout and the options menu. It then normalizes the line
     * buttons, snapshots the lines and renders everything.
     */
    public final void checkOrderTable() {
        printOrders = ServerSync.cache().get("cafPrint");
        DataRows rows = orderLines.getDataRows();
        if (rows != null && rows.getRows() != null) {
            RecordForm settings = ServerSync.entity("cafSettings");
            settings.selectRow(0);
            // Line and total discounts need both the user permission for this order type and the
            // matching setting set to "1".
            allowLineDiscount = (orderType == 1 ? main.tableLineDiscount : main.customerLineDiscount) && settings.get("allowLineDiscount").equals("1");
            allowTotalDiscount = (orderType == 1 ? main.tableTotalDiscount : main.customerTotalDiscount) && settings.get("allowTotalDiscount").equals("1");
            forbidZeroTotal = settings.get("itzoadu").equals("1");
            requireCancelReason = settings.get("orderCancelReason").equals("1");
            separatorType = AppUtils.toInt(settings.get("separatorORD"));
            // Partial payment needs pay rights, the setting and an order row that already exists.
            allowPartialPayment = canPay && settings.get("allowPartialPayment") != null && settings.get("allowPartialPayment").equals("1")
                    && orderData.getDataRows() != null && orderData.getDataRows().size() > 0;
            allowEditOnlyFirstWaiter = settings.get("allowEditOnlyFirstWaiter").equals("1");
            checkOrderDate = settings.get("checkOrderDate").equals("1");
            priceType = AppUtils.toInt(settings.get("priceType"));
            orderLines.field("discount").setViewType(allowLineDiscount ? "dNumberDecimalView" : "None");
            orderLines.field("discountPercent").setViewType(!allowLineDiscount ? "None" : "dNumberDecimalView");
            orderLines.column("discount").setHidden(!allowLineDiscount);
            // An existing order uses its first loaded row as the current record; a new order gets
            // a fresh record.
            if (orderData.isLoaded() && orderData.getDataRows().getRows().size() > 0) {
                RecordForm order = orderData;
                order.setCurrent(order.getDataRows().getRow(0));
            } else {
                orderData.newRecord(this);
            }
            // Lines get a selection checkbox only on a saved order, since selections drive partial
            // payment, finishing and deleting.
            orderLines.column("urun").setViewType(!orderData.getRid().equals("") ? "dCheckBox" : "dTextView");
            // Must run before setupLayout and updateMenuVisibility, which read canEdit and
            // canModify to choose the layout and the visible actions.
            applyFirstWaiterRule();
            setupLayout();
            updateMenuVisibility();
            if (orderData.getRid().equals("")) {
                // The default special tax rate is applied only to a new order, taken from the
                // table or the customer setting depending on the order type.
                orderData.set("specialTaxRate", orderType == 1 ? settings.get("defSpecialTaxRate") : settings.get("defSpecialTaxRateCus"));
            }
            // the inc/dec/edt columns hold drawable resource ids as strings
            for (Bundle d : (List<Bundle>) rows.getRows()) {
                // Lines of types 2 and 3 never get inc or edt buttons, and type 3 lines also lose
                // quantity and amount. Normal lines lose inc and dec without edit rights, and edt
                // as well without modify rights. The click handlers treat a cell equal to
                // R.drawable.ic_blank as disabled.
                int miType = getMiType(d);
                if (miType != 2 && miType != 3) {
                    if (!canEdit) {
                        d.putString("inc", "2131230895");
                        d.putString("dec", "2131230895");
                        if (!canModify) {
                            d.putString("edt", "2131230895");
                        }
                    } else if (!main.kitchenMode && !currentUserId.equals("0")
                            && AppUtils.toInt(d.getString("inc")) == R.drawable.ic_blank) {
                        // With edit rights, outside kitchen mode and for a user id other than "0",
                        // a line whose inc cell already equals ic_blank also gets its dec cell
                        // replaced.
                        d.putString("dec", "2131230895");
                    }
                } else {
                    d.putString("inc", "2131230895");
                    d.putString("edt", "2131230895");
                    if (!canEdit && canModify) {
                        d.putString("dec", "2131230895");
                    }
                    if (miType == 3) {
                        d.putString("miktar", "");
                        d.putString("tutar", "");
                    }
                }
                // A zero discount is blanked so the cell shows nothing.
                if (AppUtils.toDouble(d.getString("discount", "0")) == 0.0) {
                    d.putString("discount", "");
                }
            }
            // Cloned after the adjustments above, so the blanked discounts and button cells match
            // between the snapshot and the live lines when saveOrderWithMode compares them.
            originalDetails = rows.clone();
            selectedRows = null;
            refreshView(true);
            updatePrintOptions(1);
            // With the preference on, a new order opens the header dialog right away.
            if (getEditOrderInfoFirst(this) && orderData.getRid().equals("")) {
                loadEditData();
            }
            return;
        }
        finish();
    }

    /**
     * Queues a check that fails the batch with the "table is not empty" message when the server
     * finds an order on the table; the order rid passed is 0.
     */
    public final void checkTableOrder(String tableRidValue) {
        ServerSync.failIfFound("cafTableHasOrder", R.string.this_table_is_not_empty).param("@table_rid", tableRidValue, "Int")
                .param("@order_rid", "0", "Int");
    }

    /**
     * A table rid of 0 means no table, and nothing is queued. With no old order rid the table
     * simply gets the new order; otherwise the partial variant passes the table, the old order and
     * the new order.
     */
    public final void updateTableOrder(String tableIdV, String orderIdV, String orderIdN) {
        if (AppUtils.toInt(tableIdV) == 0) {
            return;
        }
        if (orderIdV.equals("")) {
            ServerSync.command("cafTableUpdateOrder").param("@order_rid", orderIdN, "Int").param("@table_rid", tableIdV, "Int");
        } else {
            ServerSync.command("cafTableUpdateOrderForPartial").param("@newOrder_rid", orderIdN, "Int").param("@table_rid", tableIdV, "Int")
                    .param("@order_rid", orderIdV, "Int");
        }
    }

    /**
     * Cells showing ic_blank are disabled, so the tap is ignored.
     */
    public void onEditClick(BundleWithItems selectedRow) {
        if (AppUtils.toInt(selectedRow.bundle.getString("edt")) == R.drawable.ic_blank) {
            return;
        }
        showLineEditDialog(selectedRow.bundle);
    }

    /**
     * Shows the per-user settings: line time, always add a new line, edit header first,
     * save-and-print function, default payment type and, when printer slot "1" is assigned, the
     * payment printer. Nothing is stored until OK. Then the menu is reloaded and the view redrawn,
     * and the screen closes if redrawing throws.
     */
    public void showSettingsDialog() {
        ScrollView form = new ScrollView(this);
        ViewGroup dialogView = AppUtils.newVerticalLayout(this);
        form.addView(dialogView);
        dialogView.addView(AppUtils.newDialogTitle(this, getString(R.string.settings)));
        TableLayout table = AppUtils.newTableLayout(this);
        dialogView.addView(table);
        TableRow row1 = FormBuilder.newRow(this);
        table.addView(row1);
        final CheckBox showTimeBox = ColorTheme.newCheckBox(this);
        showTimeBox.setChecked(getShowTime(this));
        showTimeBox.setText(R.string.show_order_time_for_line);
        ColorTheme.setViewWeight(showTimeBox);
        row1.addView(showTimeBox);
        TableRow row2 = FormBuilder.newRow(this);
        table.addView(row2);
        final CheckBox alwaysAddNewLineBox = ColorTheme.newCheckBox(this);
        alwaysAddNewLineBox.setChecked(getAlwaysAddNewLine(this));
        alwaysAddNewLineBox.setText(R.string.always_add_new_line);
        ColorTheme.setViewWeight(alwaysAddNewLineBox);
        row2.addView(alwaysAddNewLineBox);
        TableRow row3 = FormBuilder.newRow(this);
        table.addView(row3);
        final CheckBox editOrderInfoFirstBox = ColorTheme.newCheckBox(this);
        editOrderInfoFirstBox.setChecked(getEditOrderInfoFirst(this));
        editOrderInfoFirstBox.setText(R.string.edit_information_of_order_when_create_a_new_order);
        ColorTheme.setViewWeight(editOrderInfoFirstBox);
        row3.addView(editOrderInfoFirstBox);
        final PlainViewItem saveAndPrintFieldView = buildSaveAndPrintSetting();
        table.addView(saveAndPrintFieldView.container);
        final PlainViewItem paymentTypeView = setSingleSelectVerticalView();
        FieldDef paymentTypeField = paymentTypeView.field = new FieldDef("defaultPaymentType")
                .setTitle(getString(R.string.default_payment_type)).setListName("cafPaymentTypeList")
                .setViewType("dSingleSelectVerticalView");
        paymentTypeView.label.setText(paymentTypeField.getTitle());
        table.addView(paymentTypeView.container);
        paymentTypeView.setValue(getDefaultPaymentType(this));
        final PlainViewItem payPrinter = setSingleSelectVerticalView();
        FieldDef printerField = payPrinter.field = new FieldDef("defaultPaymentPrinter")
                .setTitle(getString(R.string.payment_printer)).setListName("cafBtPrinters")
                .setViewType("dSingleSelectVerticalView");
        payPrinter.label.setText(printerField.getTitle());
        // The printer field is added only when slot "1" is assigned, but its value is still preset
        // and written back on OK.
        if (PrinterSettings.isPrintAllowed("1")) {
            table.addView(payPrinter.container);
        }
        payPrinter.setValue(ReceiptFormatter.getPrinterName(1, this));
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(form).create();
        dialogView.addView(AppUtils.newButtonBar(this, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowTime(orderDetailActivity.this, showTimeBox.isChecked());
                setAlwaysAddNewLine(orderDetailActivity.this, alwaysAddNewLineBox.isChecked());
                setEditOrderInfoFirst(orderDetailActivity.this, editOrderInfoFirstBox.isChecked());
                setSaveAndPrintFunction(orderDetailActivity.this, saveAndPrintFieldView.getValue());
                setDefaultPaymentType(orderDetailActivity.this, paymentTypeView.getValue());
                ReceiptFormatter.setCustomPrinter(1, payPrinter.getValue(), orderDetailActivity.this);
                refreshMenu();
                try {
                    refreshView(true);
                    dialog.dismiss();
                } catch (Exception e) {
                    finish();
                }
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        dialog.show();
    }

    /**
     * A full payment saves all lines with the payments, detaches the order from its table and
     * submits. A partial payment saves only the selected lines with the payments, then inserts a
     * second order whose total is the unselected remainder, moves the table link and details to
     * it, and refreshes both orders. Both paths set printMode from the print-when-paying
     * preference before submitting.
     */
    public void payOrder(List paymentData, String total, String discount) {
        if (!isWorking()) {
            return;
        }
        if (!isPartialPayment()) {
            if (!saveOrderWithMode(paymentData, total, discount, payMode)) {
                return;
            }
            // Passes the order variable as the old order and "0" as the new one, which takes the
            // partial branch of updateTableOrder.
            updateSipRid("*sVal_sipRid", "0");
            printMode = getPrintWhenPaying(this);
            submitOrderAction("order-payment");
        } else {
            if (!saveOrderWithMode(paymentData, total, discount, partialPayMode)) {
                return;
            }
            ServerSync.command("cafInventoryDeleteForOrder").param("@order_rid", "*sVal_sipRid", "Int");
            // During paying, typeSelectedTotal sums the lines that are not selected, so the new
            // order gets the unpaid remainder, plus its tax when priceType is 2. For example,
            // lines of 30 with 10 selected give 20. Clearing invoiceId keeps the paid order's
            // invoice number off the new record.
            setTotalAndDiscount(AppUtils.toAmountString(priceType == 2 ? getAmount(typeSelectedTotal) + sumColumn(typeSelectedTotal, "tax") : getAmount(typeSelectedTotal)), "0");
            orderData.set("invoiceId", "");
            orderData.insert();
            // The rid of the order inserted just above is read into sipRidN, and the
            // "*sVal_sipRidN" references below use it within the same batch.
            ServerSync.selectValue("cafOrderGetMaxRid", "sipRidN");
            updateSipRid("*sVal_sipRid", "*sVal_sipRidN");
            ServerSync.command("cafOrderDetailsUpdateForPartial").param("@newOrder_rid", "*sVal_sipRidN", "Int")
                    .param("@order_rid", "*sVal_sipRid", "Int");
            OrderSchemas.refreshOrder("*sVal_sipRid");
            OrderSchemas.refreshOrder("*sVal_sipRidN");
            printMode = getPrintWhenPaying(this);
            OrderSchemas.sendOrderUpdate(getApplicationContext(), "order-partial-payment", "*sVal_sipRidN");
            submitOrderAction("order-partial-payment");
        }
    }

    /**
     * Lowers the quantity by the item's step from getIncDec. At or below zero the line is removed
     * and percent lines are recomputed; for example quantity 1 with step 0.5 becomes 0.5, and the
     * next tap removes the line.
     */
    public void onDecrementClick(BundleWithItems selectedRow) {
        if (AppUtils.toInt(selectedRow.bundle.getString("dec")) == R.drawable.ic_blank) {
            return;
        }
        dataChanged = Boolean.TRUE;
        double qty = AppUtils.toDouble(selectedRow.bundle.getString("miktar")) - getIncDec(selectedRow.bundle.getString("cafUrunler_rid"));
        if (qty <= 0.0) {
            selectedRow.target.getRows().remove(selectedRow.bundle);
            recalcPercentLines();
        } else {
            setLineQuantity(selectedRow.bundle, qty);
        }
        refreshAll();
    }

    public final void submitOrderAction(String mode) {
        submitOrder(mode, "", true);
    }

    /**
     * Binds orderLines to the given Bundle so the form reads from it and, on OK, commits straight
     * into that line. Quantity, price and discount fields are linked through recalcRow, and fields
     * are locked by status and rights. The dialog also offers a split button and a notes helper.
     */
    public void showLineEditDialog(final Bundle line) {
        orderLines.setCurrent(line);
        // The kitchen-printed flag is hidden when the line's printer is unassigned.
        orderLines.field("printedForKitchen").setHidden(!PrinterSettings.isPrintAllowed(orderLines.get("cafPrint_rid")));
        ScrollView form = new ScrollView(this);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(form).create();
        ViewGroup dialogView = AppUtils.newVerticalLayout(this);
        form.addView(dialogView);
        dialogView.addView(AppUtils.newDialogTitle(this, orderLines.get("urun")));
        final FormBuilder editView = buildFieldViews(orderLines.getColumns());
        editView.build();
        if (allowLineDiscount) {
            final ReportFilter discountPercentFV = editView.getField("discountPercent");
            final ReportFilter discountFV = editView.getField("discount");
            double discountValue = AppUtils.toDouble(discountFV.getValue());
            // Stored discounts are negative, so the field shows the positive amount: -2.5 is shown
            // as 2.5.
            if (discountValue < 0.0) {
                discountFV.setValue(AppUtils.toAmountString(discountValue * -1.0));
            }
            // Typing an amount clears the percent unless the percent handler is the one writing
            // it, then recalculates the row.
            discountFV.setOnChangeListener(new ReportFilter.OnChangeListener() {
                @Override
                public void onChanged(ReportFilter field) {
                    discountUpdating = Boolean.TRUE;
                    if (!percentUpdating) {
                        discountPercentFV.setValue("");
                    }
                    recalcRow(editView);
                    discountUpdating = Boolean.FALSE;
                }
            });
            // Converts the percent into an amount of price times quantity; for example quantity 4
            // at 12.5 with 10 percent writes 5. A zero percent clears the amount.
            discountPercentFV.setOnChangeListener(new ReportFilter.OnChangeListener() {
                @Override
                public void onChanged(ReportFilter field) {
                    if (discountUpdating) {
                        return;
                    }
                    percentUpdating = Boolean.TRUE;
                    double unitPrice = AppUtils.toDouble(editView.getField("fiyat").getValue());
                    double quantity = AppUtils.toDouble(editView.getField("miktar").getValue());
                    double percent = AppUtils.toDouble(editView.getField("discountPercent").getValue());
                    double total = unitPrice * quantity;
                    if (percent != 0.0) {
                        editView.getField("discount").setValue(AppUtils.toAmountString(total * percent / 100.0));
                    } else {
                        editView.getField("discount").setValue("");
                    }
                    percentUpdating = Boolean.FALSE;
                }
            });
        }
        final ReportFilter quantityFV = editView.getField("miktar");
        // Quantity is locked when the line status is above 0, or when the user cannot edit and
        // either cannot modify or the order is already saved.
        boolean quantityReadOnly = AppUtils.toInt(orderLines.get("durum")) > 0;
        if (!canEdit && (!canModify || !orderData.getRid().equals(""))) {
            quantityReadOnly = true;
        }
        quantityFV.setReadOnly(quantityReadOnly);
        if (!quantityReadOnly && !focusOnNameFirst) {
            quantityFV.getEditText().setSelectAllOnFocus(true);
        }
        quantityFV.setOnChangeListener(new ReportFilter.OnChangeListener() {
            @Override
            public void onChanged(ReportFilter field) {
                recalcRow(editView);
                focusOnNameFirst = Boolean.FALSE;
            }
        });
        ReportFilter priceFV = editView.getField("fiyat");
        ReportFilter costFV = editView.getField("cost");
        final ReportFilter notesFV = editView.getField("notlar");
        notesFV.setReadOnly(!canEditNotes);
        notesFV.setOnChangeListener(new ReportFilter.OnChangeListener() {
            @Override
            public void onChanged(ReportFilter field) {
                focusOnNameFirst = Boolean.TRUE;
            }
        });
        notesFV.label.setText(AppUtils.noteIcon + " " + notesFV.label.getText());
        if (canEditNotes) {
            // With note rights, tapping the notes label hands the line and its price, cost and
            // notes fields to OrderDetailClickListener.
            notesFV.label.setOnClickListener(new OrderDetailClickListener(this, line, priceFV, costFV, notesFV));
        }
        statusChanged = false;
        editView.getField("durum").setOnChangeListener(new ReportFilter.OnChangeListener() {
            @Override
            public void onChanged(ReportFilter field) {
                statusChanged = true;
            }
        });
        int type = orderType;
        // The price is editable only with the price-edit right for this order type.
        priceFV.setReadOnly(!(type == 1 && main.tableEditPrice || type != 1 && main.customerEditPrice));
        priceFV.setOnChangeListener(new ReportFilter.OnChangeListener() {
            @Override
            public void onChanged(ReportFilter field) {
                recalcRow(editView);
            }
        });
        editView.getField("taxRate").setReadOnly(!canPay);
        // The split field's first child is the button. The edit dialog is dismissed before the
        // split dialog opens, so unsaved changes in it are not committed.
        LabelView splitButton = (LabelView) editView.getField("splitLine").container.getChildAt(0);
        splitButton.setLabelText(getString(R.string.split_line));
        splitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showSplitLine(line);
            }
        });
        dialogView.addView(editView.getView());
        dialogView.addView(AppUtils.newButtonBar(this, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A quantity of zero or less is rejected and the field cleared. The discount is
                // stored negated (5 becomes "-5") before commit writes the form into the line; a
                // status change then disables the status field.
                double quantity = AppUtils.toDouble(editView.getField("miktar").getValue());
                String discountText = "";
                if (quantity <= 0.0) {
                    editView.getField("miktar").setValue("");
                    Toast.makeText(orderDetailActivity.this,
                            orderLines.field("miktar").getTitle() + ",  " + getString(R.string.you_must_enter), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                double discount = AppUtils.toDouble(editView.getField("discount").getValue());
                if (discount != 0.0) {
                    discountText = AppUtils.toNumberString(discount * -1.0);
                }
                orderLines.set("discount", discountText);
                orderLines.commit();
                dataChanged = Boolean.TRUE;
                if (statusChanged) {
                    setDurumEnabled(false);
                }
                refreshAll();
                dialog.dismiss();
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        // Focus and the soft keyboard go to notes or quantity according to focusOnNameFirst;
        // failures here are ignored.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    View focusView;
                    if (focusOnNameFirst) {
                        focusView = notesFV.getEditText();
                    } else {
                        focusView = quantityFV.getEditText();
                    }
                    focusView.requestFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {}
            }
        });
        dialog.show();
    }

    /**
     * Builds the bar above the lines: an edit icon when the user can edit or modify, the order
     * name, the subtotal and a trailing blank image. Tapping the name or the icon opens the header
     * editor through loadEditData.
     */
    public final View buildHeaderRow() {
        int paddingLeft = AppUtils.dpToPx(this, 7);
        int paddingTop = AppUtils.dpToPx(this, 5);
        TableLayout table = AppUtils.newTableLayout(this);
        AppUtils.setHeight(table, TableLayout.LayoutParams.WRAP_CONTENT);
        TableRow row = FormBuilder.newRow(this);
        row.setBackgroundColor(AppUtils.primaryDarkColor);
        table.addView(row);
        ImageView changeName = ColorTheme.newImageButton(this, R.drawable.transparent_presset);
        if (canEdit || canModify) {
            changeName.setImageResource(R.drawable.ic_mode_edit_white);
            changeName.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
            row.addView(changeName);
        }
        (nameText = ColorTheme.newLabel(this)).setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        nameText.setTextColor(Color.WHITE);
        ColorTheme.setViewWeight(nameText);
        row.addView(nameText);
        if (canEdit || canModify) {
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadEditData();
                }
            };
            nameText.setOnClickListener(onClick);
            changeName.setOnClickListener(onClick);
        }
        (totalText = ColorTheme.newLabel(this)).setText("");
        totalText.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        totalText.setTextColor(Color.WHITE);
        row.addView(totalText);
        ImageView blankImg = ColorTheme.newImageButton(this, R.drawable.transparent_presset);
        blankImg.setImageResource(R.drawable.ic_blank);
        blankImg.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        row.addView(blankImg);
        return table;
    }

    /**
     * Finishes a save whose batch the caller opened. It logs the change, adds the request record,
     * ends the batch, loads the push key, queues the kitchen print and the list reloads, then
     * runs the sync. For partial payment and quick-sale customer prompts it also queues a full
     * order reload, so onComplete can call checkOrderTable and keep the screen open. Otherwise
     * onComplete calls finishWithResult when printing, or closes the screen.
     */
    public final void submitOrder(final String mode, String orderRid, boolean notify) {
        if (notify) {
            OrderSchemas.sendOrderUpdate(getApplicationContext(), mode, orderRid.equals("") ? "*sVal_sipRid" : orderRid);
        }
        prepareSaveRequest(mode);
        ServerSync.endBatch();
        FcmSender.loadKeyIfMissing();
        queueKitchenPrint();
        OrderSchemas.orderListEntity(this).load();
        if (orderType == 1) {
            tableOrder.load();
        } else {
            customerOrder.load();
        }
        // resetOrderData returns true only when queuing throws, which stops here before the sync
        // runs.
        if (needsPaymentPrompt(mode) && resetOrderData()) {
            return;
        }
        new ServerSync().run(this, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                if (!ServerSync.hasError()) {
                    // On success the saved order rid is attached to the request before
                    // FcmSender sends it.
                    saveRequest.putHeader("ids", ServerSync.getVariable("sipRid"));
                    FcmSender.sendNotification(getApplicationContext(), saveRequest);
                    if (needsPaymentPrompt(mode)) {
                        AppUtils.showToastRes(orderDetailActivity.this, R.string.yourProcessHasBeenSuccessful);
                        if (printMode > 0) {
                            orderTableActivity.printAck(orderDetailActivity.this, tableOrder.getText("ack"));
                        }
                        checkOrderTable();
                    } else if (printMode > 0) {
                        finishWithResult();
                    } else {
                        AppUtils.showToastRes(orderDetailActivity.this, R.string.yourProcessHasBeenSuccessful);
                        finish();
                    }
                } else if (!InAppPurchaseManager.isPurchased()) {
                    // A failed sync shows the purchase dialog when no purchase is registered.
                    InAppPurchaseManager.showPurchaseDialog(orderDetailActivity.this);
                }
            }
        });
    }

    /**
     * Raises the quantity by the item's step from getIncDec; for example 2 with step 0.5 becomes
     * 2.5.
     */
    public void onIncrementClick(BundleWithItems selectedRow) {
        if (AppUtils.toInt(selectedRow.bundle.getString("inc")) == R.drawable.ic_blank) {
            return;
        }
        dataChanged = Boolean.TRUE;
        double qty = AppUtils.toDouble(selectedRow.bundle.getString("miktar")) + getIncDec(selectedRow.bundle.getString("cafUrunler_rid"));
        setLineQuantity(selectedRow.bundle, qty);
        refreshAll();
    }

    /**
     * Without the reason setting, a yes/no confirmation cancels with an empty reason. With it,
     * cancelOrder runs only after a reason is entered.
     */
    public final void cancelOrderDialog() {
        if (!requireCancelReason) {
            new AlertDialog.Builder(this).setTitle(R.string.willBeCancel)
                    .setMessage(R.string.this_order_will_be_canceled)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishing = true;
                    cancelOrder("");
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            showCancelReasonDialog(this, new ReasonCallback() {
                @Override
                public void onReason(String reason) {
                    cancelOrder(reason);
                }
            });
        }
    }

    /**
     * For customer orders, picking a customer copies the first line of that customer's name into
     * aName; an unknown customer leaves the name unchanged.
     */
    public final void setupNameField() {
        ensureNameEditor();
        if (orderType == 2) {
            orderEdit.field("masItems_rid").setOnChangeListener(new FieldDef.FieldChangeListener() {
                @Override
                public void onChanged(FieldDef field) {
                    String customerName = getCustomerName(field.getValue());
                    if (!customerName.equals("")) {
                        orderEdit.set("aName", customerName);
                    }
                }
            });
        }
    }

    /**
     * Reloads the menu items and redraws the menu when the sync succeeds; does nothing while a
     * sync is running.
     */
    public final void refreshMenu() {
        if (ServerSync.isBusy(this)) {
            return;
        }
        menuItems.load();
        new ServerSync().run(this, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                if (!ServerSync.hasError()) {
                    updatePrintOptions(1);
                }
            }
        });
    }

    /**
     * Shows the closing dialog for a chosen payment type or, for "m", one amount field per payment
     * type. It fills amount, tax and total, links discount and percent, and computes the change
     * from the received amount. On OK it validates the sums and hands the payment list to
     * payOrder. Non-admin users cannot close a zero total when the setting forbids it.
     */
    public void closeOrderWithPayment(String paymentType) {
        if (forbidZeroTotal && !ServerSync.isAdmin() && getAmount(typeGrandTotal) == 0.0) {
            AppUtils.showToastRes(this, R.string.if_the_total_is_zero_only_the_admin_user_can_close_the_order);
            return;
        }
        ScrollView form = new ScrollView(this);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(form).create();
        ViewGroup dialogView = AppUtils.newVerticalLayout(this);
        form.addView(dialogView);
        dialogView.addView(AppUtils.newDialogTitle(this, getString(R.string.willBeClose)));
        final List paymentTypes = ServerSync.cache().get("cafPaymentTypeList").getRows();
        RecordForm paymentForm = OrderSchemas.paymentForm(this);
        final boolean multiplePayment = paymentType.equals("m");
        String receivingCol = "";
        if (multiplePayment) {
            // one amount field per payment type instead of the payment type selector
            List fields = paymentForm.getColumns();
            // Walking the types backwards and inserting each at the same index keeps list order:
            // for A, B, C it inserts C, then B before it, then A. Each field is named by its type
            // rid, so editView.getField(rid) finds it later.
            int columnIndex = fields.indexOf(paymentForm.field("cafOdemeTurleri_rid"));
            if (columnIndex > -1) {
                fields.remove(columnIndex);
                for (int i = paymentTypes.size() - 1; i > -1; i--) {
                    Bundle type = (Bundle) paymentTypes.get(i);
                    String title = "\u25aa " + type.getString("ack", "");
                    // The 15-character limit includes the two-character marker prefix.
                    if (title.length() > 15) {
                        title = title.substring(0, 15);
                    }
                    fields.add(columnIndex,
                            new FieldDef("receiving").setTitle(title).setDataType("Decimal").setViewType("dNumberDecimalView")
                            .setName(type.getString("rid", "")));
                    // Because the walk is backwards, receivingCol ends up as the last type in list
                    // order whose showRecBal is "1".
                    if (receivingCol.equals("") && type.getString("showRecBal", "").equals("1")) {
                        receivingCol = type.getString("rid", "");
                    }
                }
            }
        }
        // The total field only appears when tax is added on top of prices.
        paymentForm.field("total").setHidden(priceType != 2);
        paymentForm.field("discount").setViewType(allowTotalDiscount ? "dNumberDecimalView" : "None");
        paymentForm.field("discountPercent").setViewType(!allowTotalDiscount ? "None" : "dNumberDecimalView");
        final FormBuilder editView = buildFieldViews(paymentForm.getColumns());
        dialogView.addView(editView.getView());
        // Grand total of the lines being paid (only the selected ones during a partial payment)
        // and its tax, captured once when the dialog opens.
        final String subTotal = formatTotal(typeGrandTotal);
        final String taxTotal = formatTaxAmount(typeGrandTotal);
        final ReportFilter amountFV = editView.getField("tutar");
        amountFV.setValue(subTotal);
        final ReportFilter taxFV = editView.getField("tax");
        taxFV.setValue(taxTotal);
        final ReportFilter totalFV = editView.getField("total");
        // With priceType 2 the total is amount plus tax, so 100 and 18 give 118; otherwise the
        // amount already includes tax.
        if (priceType == 2) {
            totalFV.setValue(addAmountsAsString(subTotal, taxTotal));
        } else {
            totalFV.setValue(subTotal);
        }
        final ReportFilter discountFV = editView.getField("discount");
        if (allowTotalDiscount) {
            final ReportFilter discountPercentFV = editView.getField("discountPercent");
            // A discount above the amount is replaced by the amount, and the handler returns.
            // Otherwise the amount becomes amount minus discount and the total follows; for
            // example 100 with a discount of 10 shows 90. When there is tax, the discount is
            // spread over the lines being paid so their tax can be recomputed, and then the tax
            // and total are refreshed.
            discountFV.setOnChangeListener(new ReportFilter.OnChangeListener() {
                @Override
                public void onChanged(ReportFilter field) {
                    discountUpdating = Boolean.TRUE;
                    if (!percentUpdating) {
                        discountPercentFV.setValue("");
                    }
                    double discount = AppUtils.toDouble(discountFV.getValue());
                    double grandTotal = AppUtils.toDouble(subTotal);
                    if (discount > grandTotal) {
                        discountFV.setValue(AppUtils.toNumberString(grandTotal));
                        return;
                    }
                    double total = grandTotal - discount;
                    amountFV.setValue(AppUtils.toNumberString(total));
                    if (priceType == 2) {
                        totalFV.setValue(addAmountsAsString(amountFV.getValue(), taxTotal));
                    } else {
                        totalFV.setValue(AppUtils.toNumberString(total));
                    }
                    if (AppUtils.toDouble(taxTotal) != 0.0 && allowTotalDiscount) {
                        // recalculate the tax of the discounted lines
                        distributeDiscount(discount, isPartialPayment() ? selectedRows : orderLines.getDataRows().getRows());
                        taxFV.setValue(formatTaxAmount(typeGrandTotal));
                        if (priceType == 2) {
                            totalFV.setValue(addAmountsAsString(amountFV.getValue(), taxFV.getValue()));
                        }
                        discountUpdating = Boolean.FALSE;
                        return;
                    }
                    discountUpdating = Boolean.FALSE;
                }
            });
            // Writes the amount as the captured amount times the percent, so 200 at 15 percent
            // gives 30; a percent of 0 clears the amount.
            discountPercentFV.setOnChangeListener(new ReportFilter.OnChangeListener() {
                @Override
                public void onChanged(ReportFilter field) {
                    if (discountUpdating) {
                        return;
                    }
                    percentUpdating = Boolean.TRUE;
                    double percent = AppUtils.toDouble(discountPercentFV.getValue());
                    if (percent == 0.0) {
                        discountFV.setValue("");
                    } else {
                        double discount = AppUtils.toDouble(subTotal) * percent / 100.0;
                        discountFV.setValue(AppUtils.toAmountString(discount));
                    }
                    percentUpdating = Boolean.FALSE;
                }
            });
        }
        final ReportFilter receivingTypeFV = multiplePayment && !receivingCol.equals("") ? editView.getField(receivingCol) : null;
        final boolean hasReceivingType = multiplePayment && receivingTypeFV != null;
        final ReportFilter receivingFV = editView.getField("receiving");
        final ReportFilter balanceFV = editView.getField("balance");
        // The balance is the received amount minus the total, or minus the receiving type's amount
        // when such a type exists; for example 50 received on 42.5 shows 7.5. A zero
        // receiving-type amount hides and clears the received and balance fields.
        ReportFilter.OnChangeListener balanceListener = new ReportFilter.OnChangeListener() {
            @Override
            public void onChanged(ReportFilter field) {
                if (hasReceivingType && field == receivingTypeFV) {
                    if (AppUtils.toDouble(receivingTypeFV.getValue()) == 0.0) {
                        receivingFV.setVisible(Boolean.FALSE);
                        receivingFV.setValue("");
                        balanceFV.setVisible(Boolean.FALSE);
                        balanceFV.setValue("");
                    } else {
                        receivingFV.setVisible(Boolean.TRUE);
                        balanceFV.setVisible(Boolean.TRUE);
                    }
                }
                double received = AppUtils.toDouble(receivingFV.getValue());
                if (received == 0.0) {
                    balanceFV.setValue("");
                } else {
                    double balance = received - AppUtils.toDouble((hasReceivingType ? receivingTypeFV : totalFV).getValue());
                    balanceFV.setValue(AppUtils.toAmountString(balance));
                }
            }
        };
        if (hasReceivingType) {
            receivingTypeFV.setOnChangeListener(balanceListener);
        }
        receivingFV.setOnChangeListener(balanceListener);
        totalFV.setOnChangeListener(balanceListener);
        if (multiplePayment) {
            // tapping a payment type label fills it with the remaining amount
            View.OnClickListener tagListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickLock.tryLock()) {
                        return;
                    }
                    try {
                        ReportFilter paymentTypeFV = (ReportFilter) v.getTag();
                        if (paymentTypeFV == null) {
                            return;
                        }
                        // Fills the tapped type with whatever is still open: total minus all
                        // entered amounts plus the tapped field's own value. For example, a total
                        // of 100 with A at 30 and B empty puts 70 into B.
                        double paid = sumSelected(paymentTypes, editView);
                        paymentTypeFV.setValue(AppUtils.toNumberString(AppUtils.toDouble(totalFV.getValue()) - paid + AppUtils.toDouble(paymentTypeFV.getValue())));
                    } catch (Exception e) {}
                    try {
                        if (clickLock.isHeldByCurrentThread()) {
                            clickLock.unlock();
                        }
                    } catch (Exception e) {}
                }
            };
            for (Bundle d : (List<Bundle>) paymentTypes) {
                ReportFilter paymentTypeFV = editView.getField(d.getString("rid", ""));
                if (paymentTypeFV != null) {
                    paymentTypeFV.label.setOnClickListener(tagListener);
                    paymentTypeFV.label.setTag(paymentTypeFV);
                    AppUtils.setBackground(paymentTypeFV.label, R.drawable.white_presset);
                }
            }
        }
        final ReportFilter paymentTypeFV = editView.getField("cafOdemeTurleri_rid");
        if (!multiplePayment && paymentTypeFV != null) {
            paymentTypeFV.setValue(paymentType);
        }
        final ReportFilter printFV = editView.getField("print");
        // Preset to the stored print-when-paying choice; OK stores whatever choice is made.
        printFV.setValue("" + getPrintWhenPaying(this));
        TableLayout table = editView.getTable();
        TableRow row = FormBuilder.newRow(this);
        table.addView(row);
        TextView closeText = ColorTheme.newLabel(this);
        closeText.setText(R.string.this_order_will_be_closed);
        ColorTheme.setTextStyle(closeText, 2);
        ColorTheme.setViewWeight(closeText);
        row.addView(closeText);
        View.OnClickListener okListener = new View.OnClickListener() {
            public final void submit() {
                try {
                    // The entered type amounts must add up to the total at amount precision, and
                    // the balance may not be negative; either failure shows a warning and keeps
                    // the dialog open.
                    if (multiplePayment && AppUtils.roundTo(AppUtils.toDouble(totalFV.getValue()), AppUtils.defaultDecimals)
                            != sumSelected(paymentTypes, editView)) {
                        new AlertDialog.Builder(orderDetailActivity.this)
                                .setTitle(R.string.warning)
                                .setMessage(R.string.the_sum_of_payment_types_is_incorrect)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                        return;
                    }
                    if (AppUtils.roundTo(AppUtils.toDouble(balanceFV.getValue()), AppUtils.defaultDecimals) < 0.0) {
                        new AlertDialog.Builder(orderDetailActivity.this)
                                .setTitle(R.string.warning)
                                .setMessage(R.string.the_balance_must_be_equal_or_greater_than_zero)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                        return;
                    }
                    // The print choice becomes the new default, and receiving and balance go into
                    // the order. One payment record per nonzero type amount, or a single record
                    // with the whole total, goes to payOrder.
                    setPrintWhenPaying(orderDetailActivity.this, AppUtils.toInt(printFV.getValue()));
                    orderData.set("receiving", receivingFV.getValue());
                    orderData.set("balance", balanceFV.getValue());
                    if (multiplePayment) {
                        List payList = new ArrayList<>();
                        for (Bundle d : (List<Bundle>) paymentTypes) {
                            ReportFilter typeFV = editView.getField(d.getString("rid", ""));
                            if (typeFV != null && AppUtils.toDouble(typeFV.getValue()) != 0.0) {
                                payList.add(OrderSchemas.newPayment(typeFV.field.getName(), typeFV.getValue()));
                            }
                        }
                        payOrder(payList, totalFV.getValue(), discountFV.getValue());
                    } else if (paymentTypeFV != null) {
                        List payList = new ArrayList<>();
                        payList.add(OrderSchemas.newPayment(paymentTypeFV.getValue(), totalFV.getValue()));
                        payOrder(payList, totalFV.getValue(), discountFV.getValue());
                    }
                    dialog.dismiss();
                } catch (Exception e) {}
            }

            @Override
            public void onClick(View v) {
                if (!clickLock.tryLock()) {
                    return;
                }
                submit();
                try {
                    if (clickLock.isHeldByCurrentThread()) {
                        clickLock.unlock();
                    }
                } catch (Exception e) {}
            }
        };
        dialogView.addView(AppUtils.newButtonBar(this, R.string.ok, okListener, R.string.cancel,
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        dialog.show();
    }

    /**
     * A stored function is used directly as printMode, and the order is saved for customer
     * printing. With none stored, the user picks one, which is stored before saving.
     */
    public final void onSaveAndPrintClick() {
        String saveAndPrint = getSaveAndPrintFunction(this);
        if (!saveAndPrint.equals("")) {
            printMode = AppUtils.toInt(saveAndPrint);
            orderTableActivity.kitchenPrintEnabled = true;
            requestSave(printCustomerMode);
        } else {
            ViewGroup dialogView = AppUtils.newVerticalLayout(this);
            final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
            final VerticalView saveAndPrintSetting = buildSaveAndPrintVerticalView();
            dialogView.addView(saveAndPrintSetting.container);
            TextView hintText = ColorTheme.newLabel(this);
            hintText.setText(R.string.you_can_change_it_from_settings_again);
            dialogView.addView(hintText);
            dialogView.addView(AppUtils.newButtonBar(this, R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String value = saveAndPrintSetting.getValue();
                    setSaveAndPrintFunction(orderDetailActivity.this, value);
                    printMode = AppUtils.toInt(value);
                    orderTableActivity.kitchenPrintEnabled = true;
                    requestSave(printCustomerMode);
                    dialog.dismiss();
                }
            }, R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }));
            dialog.show();
        }
    }

    /**
     * An order that already has a customer converts at once; otherwise a customer is picked first
     * and onActivityResult continues the conversion.
     */
    public final void onConvertClick() {
        if (!isWorking()) {
            return;
        }
        if (AppUtils.toInt(orderData.get("masItems_rid")) > 0) {
            convertToCustomerOrder();
        } else {
            onConvertNoCustomer();
        }
    }

    /**
     * Customer printing is refused when remote printing does not allow it. When the menu, payment
     * types, customers and delivery persons are all loaded the order is saved at once; otherwise
     * they are loaded first and the save runs after a successful sync.
     */
    public void requestSave(final int mode) {
        if (!isWorking()) {
            return;
        }
        if (mode == printCustomerMode && orderTableActivity.isTakeawayType() && !orderTableActivity.isPrinterOff()) {
            AppUtils.showToastRes(this,
                    R.string.you_cannot_print_for_customer_the_admin_user_can_be_change_print_settings_for_it);
            return;
        }
        if (isDataLoaded()) {
            saveOrder(mode);
            return;
        }
        if (ServerSync.isBusy(this)) {
            return;
        }
        loadPaymentData();
        new ServerSync().run(this, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                if (!ServerSync.hasError()) {
                    saveOrder(mode);
                }
            }
        });
    }

    /**
     * Opens the batch that submitOrder closes. It converts the order to the customer with the
     * *uid, *usr, *mTime and *model placeholders, detaches the order from its table and submits it
     * as an order change.
     */
    public final void convertToCustomerOrder() {
        int customerRid = AppUtils.toInt(orderData.get("masItems_rid"));
        if (customerRid == 0) {
            return;
        }
        if (ServerSync.isBusy(this)) {
            return;
        }
        ServerSync.beginBatch();
        ServerSync.command("cafOrderConvertToCustomer").param("@customer_rid", "" + customerRid, "Int").param("@uUid", "*uid", "Int")
                .param("@uUsr", "*usr", "VarChar").param("@uTime", "*mTime", "DateTime").param("@model", "*model", "VarChar")
                .param("@order_rid", orderData.getRid(), "Int");
        ServerSync.command("cafTableResetOrder").param("@order_rid", orderData.getRid(), "Int");
        submitOrderAction("order-change");
    }

    /**
     * Finishing without other changes is reported as "order-state". Any other save, or a finish
     * with changes, is "order-new" or "order-change" depending on whether the order already has a
     * rid.
     */
    public void saveOrder(int mode) {
        if (!isWorking()) {
            return;
        }
        if (saveOrderWithMode(new ArrayList<>(), "", "", mode)) {
            String statusMode;
            if (mode != finishAllMode && mode != finishMode || saveRequest.hasAnyChanges()) {
                statusMode = orderData.getRid().equals("") ? "order-new" : "order-change";
            } else {
                statusMode = "order-state";
            }
            submitOrderAction(statusMode);
        }
    }

    /**
     * Shows the menu in a searchable list. Tapping a row adds the item and toasts its name, and
     * the dialog stays open for more items.
     */
    public void showSearchDialog() {
        DataRows menuRows = menuItems.getDataRows();
        if (menuRows == null) {
            return;
        }
        ListView listView = new ListView(this);
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.scaledHeight(this, 100)));
        final MenuSearchAdapter listViewAdapter = new MenuSearchAdapter(this, menuItems);
        listViewAdapter.setDataTableName(menuRows.getQueryKey());
        SearchView searchView = null;
        listViewAdapter.setEntity(null);
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Bundle d = listViewAdapter.getData().getRow(position);
                if (d == null) {
                    return;
                }
                addItemToOrder(d);
                Toast.makeText(orderDetailActivity.this, d.getString("ack"), Toast.LENGTH_SHORT).show();
            }
        });
        ScrollView form = new ScrollView(this);
        TableLayout table = AppUtils.newTableLayout(this);
        table.setBackgroundColor(Color.WHITE);
        form.addView(table);
        TableRow caption = FormBuilder.newRow(this);
        caption.setBackgroundColor(AppUtils.primaryColor);
        table.addView(caption);
        TextView captText = ColorTheme.newLabel(this);
        captText.setText(android.R.string.search_go);
        captText.setTextColor(Color.WHITE);
        ColorTheme.setViewWeight(captText);
        caption.addView(captText);
        int paddingLeft = AppUtils.dpToPx(this, 7);
        int paddingTop = AppUtils.dpToPx(this, 5);
        if (main.menuCountCheckEnabled) {
            caption.addView(createAddButton(paddingLeft, paddingTop));
        }
        ImageView closeImg = ColorTheme.newImageButton(this, R.drawable.transparent_presset);
        closeImg.setLayoutParams(FormBuilder.wrapParams());
        closeImg.setImageResource(R.drawable.ic_close_white);
        closeImg.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        caption.addView(closeImg);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
            }
        });
        try {
            searchView = new SearchView(this);
        } catch (Exception e) {}
        if (searchView != null) {
            table.addView(searchView);
            // onQueryTextChange filters the list with the query text and reports it as handled; onQueryTextSubmit returns false.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    DataTableAdapter adapter = listViewAdapter;
                    if (adapter == null) {
                        return false;
                    }
                    adapter.getFilter().filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String text) {
                    return false;
                }
            });
            searchView.setActivated(true);
            searchView.onActionViewExpanded();
            searchView.setIconified(false);
            searchView.clearFocus();
        }
        table.addView(listView);
        (searchDialog = new AlertDialog.Builder(this).setView(form).create()).show();
    }

    /**
     * Removes the selected lines except those whose dec cell shows ic_blank, then recomputes
     * percent lines and redraws; nothing is saved until the next save.
     */
    public final void deleteSelectedLines() {
        List list = selectedRows;
        if (list != null && list.size() != 0) {
            List lines = orderLines.getDataRows().getRows();
            for (Bundle selectedRow : (List<Bundle>) selectedRows) {
                if (AppUtils.toInt(selectedRow.getString("dec")) != R.drawable.ic_blank) {
                    lines.remove(selectedRow);
                }
            }
            recalcPercentLines();
            refreshView(true);
        }
    }

    /**
     * For table orders the request name is "floor - table", with floor cut to 20 and table to 50
     * characters. It falls back to the order name when the table list or the table is missing.
     * Customer orders use the order name cut to 50.
     */
    public final void updateOrderName() {
        StringBuilder buff = new StringBuilder();
        if (orderType == 1) {
            DataRows tables = ServerSync.cache().get("cafOrderTables");
            if (tables != null) {
                Bundle table = tables.find("rid", orderData.get("cafMasalar_rid"));
                if (table != null) {
                    String floor = AppUtils.truncate(table.getString("floor", ""), 20);
                    if (!floor.equals("")) {
                        buff.append(floor);
                        buff.append(" - ");
                    }
                    String tableName = AppUtils.truncate(table.getString("ack", ""), 50);
                    if (!tableName.equals("")) {
                        buff.append(tableName);
                    }
                } else {
                    buff.append(AppUtils.truncate(orderData.get("aName"), 50));
                }
            } else {
                buff.append(AppUtils.truncate(orderData.get("aName"), 50));
            }
        } else {
            buff.append(AppUtils.truncate(orderData.get("aName"), 50));
        }
        saveRequest.putHeader("ack", buff.toString());
    }

    /**
     * Opens the header dialog once the customer and delivery person lists are cached, loading them
     * first if needed.
     */
    public void loadEditData() {
        if (ServerSync.cache().has("masCustomerList") && ServerSync.cache().has("masDeliveryPersonList")) {
            showEditOrderDialog();
            return;
        }
        if (ServerSync.isBusy(this)) {
            return;
        }
        ServerSync.entity("masCustomerList").load();
        ServerSync.entity("masDeliveryPersonList").load();
        new ServerSync().run(this, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                if (!ServerSync.hasError()) {
                    showEditOrderDialog();
                }
            }
        });
    }

    /**
     * OK copies the header fields into orderData. Only an admin may change a saved order's date,
     * and then year, month and week are rebuilt from it. The person count is capped at 32000.
     */
    public void showEditOrderDialog() {
        ScrollView form = new ScrollView(this);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(form).create();
        ViewGroup dialogView = AppUtils.newVerticalLayout(this);
        form.addView(dialogView);
        dialogView.addView(AppUtils.newDialogTitle(this, getString(R.string.edit)));
        TableLayout table = AppUtils.newTableLayout(this);
        dialogView.addView(table);
        table.addView(FormBuilder.newRow(this));
        fillHeader();
        dialogView.addView(buildFieldViews(orderEdit.getColumns()).build().getView());
        dialogView.addView(AppUtils.newButtonBar(this, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameText.setText(orderEdit.get("aName"));
                if (!orderData.getRid().equals("") && ServerSync.isAdmin()) {
                    String dateV = orderData.get("tarih");
                    String dateN = orderEdit.get("tarih");
                    if (!dateV.equals(dateN)) {
                        orderData.set("tarih", dateN);
                        DateRanges date = new DateRanges(dateN);
                        orderData.set("yil", "" + date.getYear());
                        orderData.set("ay", "" + date.getMonth());
                        orderData.set("hafta", "*week_" + date.toDateString());
                    }
                }
                if (AppUtils.toInt(orderEdit.get("personCount")) > 32000) {
                    orderEdit.set("personCount", "32000");
                }
                orderData.set("timeReady", orderEdit.get("timeReady"));
                orderData.set("aName", orderEdit.getText("aName"));
                orderData.set("oNotes", orderEdit.get("oNotes"));
                orderData.set("masItems_rid", orderEdit.get("masItems_rid"));
                orderData.set("specialTaxRate", orderEdit.get("specialTaxRate"));
                orderData.set("personCount", orderEdit.get("personCount"));
                orderData.set("delivery_masItems_rid", orderEdit.get("delivery_masItems_rid"));
                dialog.dismiss();
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        dialog.show();
    }

    /**
     * Opens the payment chooser once the lookup data is loaded, loading it first when needed.
     */
    public void onPayClick() {
        if (isDataLoaded()) {
            showPaymentDialog();
            return;
        }
        if (ServerSync.isBusy(this)) {
            return;
        }
        loadPaymentData();
        new ServerSync().run(this, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                if (!ServerSync.hasError()) {
                    showPaymentDialog();
                }
            }
        });
    }

    /**
     * Redraws the menu panel with the info column shown per preference. The preferred style
     * applies when the screen is taller than wide, and style 1 otherwise. Without menu rows,
     * main.showCreateMenuItemsDialog is called instead.
     */
    public final void updatePrintOptions(int mode) {
        DataRows menuRows = menuItems.getDataRows();
        if (menuRows != null && menuRows.getRows() != null && menuRows.getRows().size() != 0) {
            FieldDef infoColumn = menuItems.column("inf");
            boolean show = getShowInfo(this);
            int style = 1;
            infoColumn.setHidden(!show);
            if (isWide) {
                menuItems.column("iad").setIcon(R.drawable.ic_file_upload_black);
                style = getMenuStyle(this);
            }
            menuTable.populate(menuItems.getViewRows(), style, mode);
            return;
        }
        main.showCreateMenuItemsDialog(this);
    }

    /**
     * Queues every load needed to show the order and sets the sipRid variable that the order and
     * line loads use. A rid from the intent is used directly, and table orders look it up from the
     * table. Customer orders take it from the current customer row, and anything else uses 0.
     * Returns false when queuing succeeded and true if it threw.
     */
    public final boolean resetOrderData() {
        try {
            menuItems.load();
            ServerSync.entity("cafPaymentTypeList").load();
            ServerSync.entity("cafReadyDescList").load();
            ServerSync.entity("cafPrint").load();
            if (!ServerSync.cache().has("masCustomerList")) {
                ServerSync.entity("masCustomerList").load();
            }
            if (!ServerSync.cache().has("masDeliveryPersonList")) {
                ServerSync.entity("masDeliveryPersonList").load();
            }
            if (tableRid > 0) {
                ServerSync.setVariable("" + tableRid, "sipRid");
            } else if (orderType == 1) {
                if (tableOrder.getRid().equals("")) {
                    // A table order without a table rid is logged and the screen closes; the
                    // lookup below is still queued.
                    ServerSync.logError(this, new Exception("cafOrderTables.rid is blank"), "");
                    finish();
                }
                ServerSync.selectValue("cafTableGetOrder", "sipRid").param("@table_rid", tableOrder.getRid(), "Int");
            } else if (customerOrder.getCurrent() != null) {
                ServerSync.setVariable(customerOrder.getCurrent().getString("cafSiparisler_rid"), "sipRid");
            } else {
                ServerSync.setVariable("0", "sipRid");
            }
            orderData.clear(this);
            orderData.load();
            orderLines.clear(this);
            orderLines.load();
            ServerSync.entity("cafSettings").load();
            ServerSync.entity("cafUserPosForTheUser").load();
            InAppPurchaseManager.reset();
            originalDetails = null;
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Builds one of three layouts. Without edit or modify rights it shows only the header and
     * lines. When the screen is taller than wide, header, lines, menu title and menu are stacked,
     * with the floating button revealing the menu. Otherwise the lines sit on the left and the
     * menu on the right.
     */
    public final void setupLayout() {
        rootLayout = AppUtils.newCoordinatorLayout(this);
        fab = AppUtils.newFab(this, true);
        (lineTable = new ColorTheme(this)).setSelectable(Boolean.TRUE);
        // Image taps dispatch by column name to the dec, edt and inc handlers.
        lineTable.setImgClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                ColumnCell cell = lineTable.getCell(btn);
                String column = cell.getColumn().getName();
                switch (column) {
                    case "dec":
                        onDecrementClick(cell.getRow());
                        break;
                    case "edt":
                        onEditClick(cell.getRow());
                        break;
                    case "inc":
                        onIncrementClick(cell.getRow());
                        break;
                    default:
                        break;
                }
            }
        });
        lineTable.setCheckClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRowSelection(lineTable.getCell(v).getRow().bundle, (CheckBox) v);
            }
        });
        screenWidth = AppUtils.getScreenWidth(this);
        isWide = (screenHeight = AppUtils.getScreenHeight(this)) > screenWidth;
        (menuTable = new OrderItemsLayout(this)).setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the add column adds the item; any other cell shows its notes or info.
                if (menuTable.getItemKey(view).getColumn().getName().equals("iad")) {
                    addItemToOrder(menuTable.getItem(view));
                } else {
                    openNotesOrInfo(view);
                }
            }
        });
        if (!canEdit && !canModify) {
            fab.setVisibility(View.GONE);
            AppUtils.setHeight(lineTable, TableLayout.LayoutParams.MATCH_PARENT);
            TableLayout table = AppUtils.newTableLayout(this);
            table.addView(buildHeaderRow());
            table.addView(lineTable);
            rootLayout.addView(table);
        } else if (isWide) {
            AppUtils.setHeight(lineTable, TableLayout.LayoutParams.MATCH_PARENT);
            AppUtils.setHeight(menuTable, TableLayout.LayoutParams.MATCH_PARENT);
            TableLayout table = AppUtils.newTableLayout(this);
            table.addView(buildHeaderRow());
            table.addView(lineTable);
            table.addView(buildTitleRow(getString(R.string.menu)));
            table.addView(menuTable);
            rootLayout.addView(table);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDetailsExpanded(true);
                }
            });
        } else {
            fab.setVisibility(View.GONE);
            AppUtils.setHeight(lineTable, TableLayout.LayoutParams.MATCH_PARENT);
            AppUtils.setHeight(menuTable, TableLayout.LayoutParams.MATCH_PARENT);
            TableLayout leftTable = AppUtils.newTableLayout(this);
            leftTable.addView(buildHeaderRow());
            leftTable.addView(lineTable);
            TableLayout rightTable = AppUtils.newTableLayout(this);
            if (!canEdit && !canModify) {
                AppUtils.setWidth(leftTable, TableLayout.LayoutParams.MATCH_PARENT);
            } else {
                rightTable.addView(buildTitleRow(getString(R.string.menu)));
                rightTable.addView(menuTable);
                // The lines take two thirds of the width, for example 800 of 1200 px.
                AppUtils.setWidth(leftTable, Math.round(screenWidth * 2 / 3));
                AppUtils.setWidth(rightTable, TableLayout.LayoutParams.MATCH_PARENT);
            }
            LinearLayout columns = new LinearLayout(this);
            columns.setOrientation(LinearLayout.HORIZONTAL);
            columns.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            columns.addView(leftTable);
            TextView divider = new TextView(this);
            divider.setText(" ");
            columns.setBackgroundColor(Color.parseColor("#E0E0E0"));
            columns.addView(divider);
            if (canEdit || canModify) {
                columns.addView(rightTable);
            }
            rootLayout.addView(columns);
        }
        rootLayout.addView(fab);
        setContentView(rootLayout);
    }

    /**
     * Redraws the lines, subtotal, header and name, and drops the selection because the new rows
     * have unchecked boxes; the options menu is refreshed only when asked.
     */
    public void refreshView(boolean updateMenu) {
        ensureDataLoaded();
        lineTable.show(orderLines.getDataRows(), orderLines.getFields());
        totalText.setText(AppUtils.formatTotal(getAmount(typeSubtotal), AppUtils.defaultDecimals, Boolean.TRUE));
        fillHeader();
        nameText.setText(orderEdit.get("aName"));
        selectedRows = null;
        if (updateMenu) {
            updateMenuVisibility();
        }
    }

    /**
     * Queues loads only for the lists that have no rows yet; isDataLoaded checks the same four
     * lists.
     */
    public void loadPaymentData() {
        RecordForm paymentTypes = ServerSync.entity("cafPaymentTypeList");
        RecordForm customerNames = ServerSync.entity("masCustomerList");
        RecordForm personNames = ServerSync.entity("masDeliveryPersonList");
        if (menuItems.getDataRows() == null) {
            menuItems.load();
        }
        if (paymentTypes.getDataRows() == null) {
            paymentTypes.load();
        }
        if (customerNames.getDataRows() == null) {
            customerNames.load();
        }
        if (personNames.getDataRows() == null) {
            personNames.load();
        }
    }

    /**
     * Marks every line with status "3" and locks the status field before saving in finishAllMode.
     */
    public final void finishAll() {
        DataRows rows = orderLines.getDataRows();
        if (rows != null && rows.size() != 0) {
            for (Bundle d : (List<Bundle>) rows.getRows()) {
                d.putString("durum", "3");
            }
            setDurumEnabled(false);
            requestSave(finishAllMode);
        }
    }

    public final void finishSelected() {
        List list = selectedRows;
        if (list != null && list.size() != 0) {
            for (Bundle selectedRow : (List<Bundle>) selectedRows) {
                selectedRow.putString("durum", "3");
            }
            setDurumEnabled(false);
            requestSave(finishMode);
        }
    }

    /**
     * Looks the customer up in the cached list and returns the first line of its name; a missing
     * list or rid gives "".
     */
    public final String getCustomerName(String customerId) {
        try {
            return ((Bundle) ServerSync.cache().get("masCustomerList").select("rid", customerId).get(0)).getString("ack", "").split("\n")[0];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Binds each entity field once per instance, and onCreate clears them so a new screen rebinds.
     * For non-table orders the table form's rid is cleared, so no table is touched on save.
     */
    public final void ensureDataLoaded() {
        if (customerOrder == null) {
            customerOrder = ServerSync.entity("cafOrderCustomer");
        }
        if (tableOrder == null) {
            RecordForm tables = tableOrder = orderTableActivity.getOrderTables();
            if (orderType != 1) {
                tables.setRid("");
            }
        }
        if (orderData == null) {
            orderData = ServerSync.entity("cafOrders");
        }
        if (orderLines == null) {
            orderLines = ServerSync.entity("cafOrderDetails");
        }
        if (menuItems == null) {
            menuItems = ServerSync.entity("cafMenuList");
        }
        if (orderListData == null) {
            orderListData = ServerSync.entity("cafOrderList");
        }
    }

    public final void ensureNameEditor() {
        if (orderEdit == null) {
            orderEdit = OrderSchemas.orderEditForm(this);
        }
    }

    public final String getDeliveryPersonName(String deliveryPersonId) {
        try {
            return ((Bundle) ServerSync.cache().get("masDeliveryPersonList").select("rid", deliveryPersonId).get(0)).getString("ack", "").split("\n")[0];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * With lines selected outside payment, the kitchen report covers the selected rows; otherwise
     * odd print modes limit it through the printedForKitchen parameter.
     */
    public final void setKitchenReportFilter(RecordForm report) {
        List list = selectedRows;
        if (list != null && list.size() > 0 && !payingMode) {
            report.setParam("rowSel", "1");
        } else if (printMode % 2 != 0) {
            report.setParam("printedForKitchen", "1");
        }
    }

    /**
     * With the setting on and a loaded order, only the user whose uid matches the order's iUid, or
     * a user whose id is "0", keeps edit, modify and cancel rights.
     */
    public final void applyFirstWaiterRule() {
        if (allowEditOnlyFirstWaiter && orderData.isLoaded() && orderData.getDataRows().getRows().size() > 0) {
            RecordForm order = orderData;
            DataRows rows = order.getDataRows();
            order.setCurrent(rows.getRow(0));
            if (canEdit || canCancelOrder || canModify) {
                boolean isFirstWaiter = currentUserId.equals("0") || ServerSync.getUid().equals(orderData.get("iUid"));
                canEdit = canEdit && isFirstWaiter;
                canModify = canModify && isFirstWaiter;
                canCancelOrder = canCancelOrder && isFirstWaiter;
            }
        }
    }

    /**
     * Sets a per-printer flag "k"+printRid in the request when a normal line routed to a kitchen
     * printer is new, removed, or changed in name, notes or quantity. The line's status must be
     * empty, 0 or 1. Lines marked noKitchen, and printers whose flag is already set, are skipped.
     */
    public final void markKitchenPrinted(Bundle line, Bundle originalLine) {
        if (!line.getString("miType", "").equals("1")) {
            return;
        }
        String printRid;
        if (line.getString("noKitchen", "").equals("1")) {
            printRid = "";
        } else {
            printRid = line.getString("cafPrint_rid", "");
        }
        if (printRid.equals("")) {
            return;
        }
        if (saveRequest.getHeader("k" + printRid).equals("1")) {
            return;
        }
        String status = line.getString("durum", "");
        if ((status.equals("") || status.equals("0") || status.equals("1"))
                && (originalLine == null || isFieldChanged(line, originalLine, new String[]{"urun", "notlar", "miktar"}))) {
            saveRequest.putHeader("k" + printRid, "1");
        }
    }

    /**
     * The step is the menu item's incDec when it is above 0; a missing menu, a missing item or a
     * non-positive value gives 1.
     */
    public double getIncDec(String menuRid) {
        DataRows menuRows = menuItems.getDataRows();
        if (menuRows == null) {
            return 1.0;
        }
        List list = menuRows.select("rid", menuRid);
        if (list != null && list.size() != 0) {
            double incDec = AppUtils.toDouble(((Bundle) list.get(0)).getString("incDec", "1"));
            if (incDec > 0.0) {
                return incDec;
            }
        }
        return 1.0;
    }

    /**
     * A positive invoice id is kept; otherwise a new one is selected in the batch and referenced
     * by name.
     */
    public final void ensureInvoiceId() {
        if (AppUtils.toInt(orderData.get("invoiceId")) > 0) {
            return;
        }
        ServerSync.selectValue("cafSettingsNewInvoiceId", "lastInvoiceId");
        orderData.set("invoiceId", "*sVal_lastInvoiceId");
    }

    /**
     * Queues server checks that fail the batch. The order must still belong to its table or still
     * be open, and a new table order needs an empty table. The lines must still match the loaded
     * amount total, and a new order needs a plausible device date when checkOrderDate is on.
     */
    public final void validateOrder() {
        if (AppUtils.toInt(tableOrder.getRid()) > 0) {
            if (!orderData.getRid().equals("")) {
                ServerSync.failIfNotFound("cafTableCheckOrder", R.string.this_order_has_been_closed_or_canceled)
                        .param("@table_rid", tableOrder.getRid(), "Int").param("@order_rid", orderData.getRid(), "Int");
            } else {
                checkCurrentTableOrder();
            }
        } else if (!orderData.getRid().equals("")) {
            ServerSync.failIfNotFound("cafOrderIsOpen", R.string.this_order_has_been_closed_or_canceled)
                    .param("@order_rid", orderData.getRid(), "Int");
        }
        if (!orderData.getRid().equals("")) {
            DataRows original = originalDetails;
            if (original != null && original.size() > 0) {
                // The loaded lines' amount sum and the amount decimals go to the server, which
                // fails the batch when the stored lines differ.
                String amount = AppUtils.toNumberString(originalDetails.sumOf("tutar"));
                ServerSync.failIfNotFound("cafOrderDetailsIsChanged",
                        R.string.the_order_has_changed_please_reopen_the_order_for_this_process)
                        .param("@decLen", "" + AppUtils.defaultDecimals, "Int").param("@amount", amount, "Decimal").param("@order_rid", orderData.getRid(), "Int");
            }
        }
        if (orderData.getRid().equals("") && checkOrderDate) {
            ServerSync.failIfNotFoundText("cafOrderCheckDate",
                    getString(R.string.the_date_of_your_device_may_be_wrong_please_check_the_device_date_first)
                    + "\n" + getString(R.string.you_can_disable_the_control_from_order_settings))
                    .param("@mTime", new DateRanges(DateRanges.now()).toDateTimeString(), "DateTime");
        }
    }

    /**
     * Logs each header column whose value in orderData's current Bundle differs from orderData.get
     * for that column. Price type, delivery person and customer rids are turned into names first
     * so the log is readable. Person count is skipped for customer orders.
     */
    public final void saveOrderHeader() {
        Bundle original = orderData.getCurrent() != null ? orderData.getCurrent() : new Bundle();
        for (String column : TicketBuilder.getFieldKeys()) {
            if (orderType != 2 || !column.equals("personCount")) {
                String oldValue = original.getString(column, "");
                String newValue = orderData.get(column);
                switch (column) {
                    case "priceType":
                        oldValue = MenuConfig.priceTypeName(this, oldValue);
                        newValue = MenuConfig.priceTypeName(this, newValue);
                        break;
                    case "delivery_masItems_rid":
                        oldValue = getDeliveryPersonName(oldValue);
                        newValue = getDeliveryPersonName(newValue);
                        break;
                    case "masItems_rid":
                        oldValue = getCustomerName(oldValue);
                        newValue = getCustomerName(newValue);
                        break;
                    default:
                        break;
                }
                if (!oldValue.equals(newValue)) {
                    saveRequest.putExtra(column, oldValue, true).putExtra(column, newValue, false);
                }
            }
        }
    }

    /**
     * A normal item with stock tracking and no stock left asks before adding; answering no adds
     * nothing.
     */
    public void addItemToOrder(final Bundle selectedRow) {
        if (selectedRow == null) {
            return;
        }
        int miType = getMiType(selectedRow);
        int inventory = AppUtils.toInt(selectedRow.getString("inventory", "0"));
        double quantity = AppUtils.toDouble(selectedRow.getString("quantity", "0"));
        if (miType == 1 && inventory == 1 && quantity <= 0.0) {
            new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(R.string.warning)
                    .setMessage(R.string.not_available_do_you_want_to_continue)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addLine(selectedRow);
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            }).show();
        } else {
            addLine(selectedRow);
        }
    }

    /**
     * A null row or a missing miType counts as 1, a normal line.
     */
    public final int getMiType(Bundle d) {
        if (d == null) {
            return 1;
        }
        return AppUtils.toInt(d.getString("miType", "1"));
    }

    /**
     * A barcode matching a menu item adds it and immediately starts another scan; an unknown code
     * shows a warning with the code.
     */
    public void onBarcodeScanned(String code) {
        if (code != null && !code.equals("")) {
            DataRows menuRows = menuItems.getDataRows();
            if (menuRows == null) {
                return;
            }
            List list = menuRows.select("barcode", code);
            if (list != null && list.size() != 0) {
                addItemToOrder((Bundle) list.get(0));
                startBarcodeScan(this);
                return;
            }
            new AlertDialog.Builder(this).setTitle(R.string.warning)
                    .setMessage(code + " - " + getString(R.string.no_data))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok, null).show();
        }
    }

    /**
     * Sets each options item's visibility from edit rights, the selection, the order type and
     * whether the order is saved; items not yet created are skipped.
     */
    public final void updateMenuVisibility() {
        List list = selectedRows;
        boolean hasSelectedRows = list != null && list.size() > 0;
        boolean canChange = canEdit || canModify;
        if (renewItem != null) {
            renewItem.setVisible(!hasSelectedRows);
        }
        if (settingsItem != null) {
            settingsItem.setVisible(!hasSelectedRows);
        }
        if (saveItem != null) {
            saveItem.setVisible(canChange && !hasSelectedRows);
        }
        if (finishAllAndSaveItem != null) {
            finishAllAndSaveItem.setVisible(canChange && !hasSelectedRows);
        }
        if (finishAndSaveItem != null) {
            finishAndSaveItem.setVisible(canChange && hasSelectedRows);
        }
        if (deleteLinesItem != null) {
            deleteLinesItem.setVisible(canChange && hasSelectedRows);
        }
        if (convertToCustomerItem != null) {
            convertToCustomerItem.setVisible(orderType == 1 && canChange && !hasSelectedRows && !orderData.getRid().equals(""));
        }
        if (saveAndPrintItem != null) {
            if (!canChange) {
                saveAndPrintItem.setVisible(canChange);
            } else {
                // With a selection, save-and-print stays visible only when the stored function is
                // "3".
                saveAndPrintItem.setVisible(!hasSelectedRows || getSaveAndPrintFunction(this).equals("3"));
            }
        }
        if (saveAndPrintTableItem != null) {
            saveAndPrintTableItem.setVisible(canChange);
        }
        if (saveAndShareItem != null) {
            saveAndShareItem.setVisible(canChange && !hasSelectedRows);
        }
        if (orderData.getRid().equals("")) {
            if (cancelOrderItem != null) {
                cancelOrderItem.setVisible(false);
            }
            if (activityLogsItem != null) {
                activityLogsItem.setVisible(false);
            }
            if (changeTableItem != null) {
                changeTableItem.setVisible(false);
            }
        } else {
            if (cancelOrderItem != null) {
                cancelOrderItem.setVisible(canCancelOrder && !hasSelectedRows);
            }
            if (activityLogsItem != null) {
                activityLogsItem.setVisible(ServerSync.isAdmin());
            }
            if (changeTableItem != null) {
                changeTableItem.setVisible(orderType == 1 && main.changeTableEnabled && !tableOrder.getRid().equals(""));
            }
        }
        if (paymentItem != null) {
            boolean showPayment;
            if (canPay) {
                // A new order with a selection hides payment. For a saved order with a selection,
                // payment requires partial payment to be allowed and no invoice id.
                showPayment = !(orderData.getRid().equals("") && hasSelectedRows);
                if (showPayment && hasSelectedRows) {
                    // partial payment only for orders without an invoice
                    String invoiceText = orderData.get("invoiceId");
                    int invoiceId = !invoiceText.equals("") ? AppUtils.toInt(invoiceText) : 0;
                    showPayment = allowPartialPayment && invoiceId == 0;
                }
            } else {
                showPayment = false;
            }
            paymentItem.setVisible(canPay && showPayment);
        }
        // When the screen is taller than wide, a new order starts with the lines shrunk so the
        // menu shows, and a saved order starts with full-height lines.
        setDetailsExpanded(orderData.getRid().equals(""));
    }

    /**
     * Adds one step of a menu item, either by raising the quantity of an existing unsaved line or
     * by building a new line from the menu row. Afterwards the view scrolls down, and the new or
     * updated line may open the description and edit dialogs.
     */
    public final void addLine(Bundle selectedRow) {
        if (orderLines.getDataRows() == null) {
            return;
        }
        dataChanged = Boolean.TRUE;
        int miType = getMiType(selectedRow);
        double quantity = getIncDec(selectedRow.getString("rid"));
        // Merging into the newest unsaved line of the same item is skipped when the preference
        // asks for a new line every time or the item's addNew is "1". The backward search stops at
        // the last type 3 line.
        if (!getAlwaysAddNewLine(this) && !selectedRow.getString("addNew", "0").equals("1")) {
            // add to the last unsaved line of the same item
            for (int i = orderLines.getDataRows().getRows().size() - 1; i > -1; i--) {
                Bundle line = (Bundle) orderLines.getDataRows().getRows().get(i);
                if (AppUtils.toInt(line.getString("miType", "0")) == 3) {
                    break;
                }
                if (line.getString("cafUrunler_rid", "").equals(selectedRow.getString("rid", ""))
                        && line.getString("rid", "").equals("")) {
                    setLineQuantity(line, AppUtils.toDouble(line.getString("miktar")) + quantity);
                    refreshAll();
                    return;
                }
            }
        }
        Bundle newLine = orderLines.getDataRows().newRow();
        newLine.putString("rid", "");
        newLine.putString("iTime", "");
        newLine.putString("notlar", "");
        newLine.putString("tax", "0");
        newLine.putString("sira", "0");
        newLine.putString("discount", "");
        newLine.putString("discountPercent", "");
        newLine.putString("miType", "" + miType);
        newLine.putString("cafUrunler_rid", selectedRow.getString("rid"));
        newLine.putString("urun", selectedRow.getString("ack"));
        // Only normal lines carry the kitchen printer and the noKitchen flag.
        if (miType == 1) {
            newLine.putString("cafPrint_rid", selectedRow.getString("cafPrint_rid", ""));
            newLine.putString("noKitchen", selectedRow.getString("noKitchen", ""));
        }
        // Type 3 lines carry no quantity or amounts; others start at one step with the menu price.
        if (miType == 3) {
            newLine.putString("miktar", "");
            newLine.putString("tutar", "");
            newLine.putString("taxTutar", "");
        } else {
            newLine.putString("miktar", AppUtils.toNumberString(quantity));
            newLine.putString("tutar", selectedRow.getString("fiyat"));
            newLine.putString("taxTutar", selectedRow.getString("fiyat"));
        }
        newLine.putString("taxRate", selectedRow.getString("taxRate", "0"));
        newLine.putString("fiyat", selectedRow.getString("fiyat"));
        newLine.putString("cost", selectedRow.getString("costPrice"));
        // The inc and edt cells receive fixed drawable ids as strings, like those set in
        // checkOrderTable.
        if (miType != 2 && miType != 3) {
            newLine.putString("inc", "2131230885");
        } else {
            newLine.putString("inc", "2131230895");
            newLine.putString("edt", "2131230895");
        }
        setLineQuantity(newLine, quantity);
        refreshAll();
        showLineCountdown();
        showReadyDescriptions(selectedRow, newLine, null);
    }

    /**
     * Initializes the request with the action mode, entity, the order's iUid, order type and name,
     * and queues its record insert in the current batch.
     */
    public final void prepareSaveRequest(String mode) {
        if (saveRequest == null) {
            saveRequest = new TicketBuilder();
        }
        saveRequest.addDeviceInfo(this).putHeader("typ", mode).putDetail("ent", orderType == 1 ? "cafOrderTables" : "cafOrderCustomer");
        if (orderData.getCurrent() != null) {
            saveRequest.putDetail("iUid", orderData.getCurrent().getString("iUid"));
        }
        saveRequest.putDetail("oty", "" + orderType);
        updateOrderName();
        RecordForm requestForm = saveRequest.loadLogs(this);
        requestForm.newRecord(this);
        saveRequest.fillRows(requestForm);
        requestForm.insert();
    }

    public final void recalcLine(Bundle line) {
        setLineQuantity(line, AppUtils.toDouble(line.getString("miktar")));
    }

    /**
     * The subtotal always sums all lines. During a partial payment while paying, the grand total
     * sums the selected lines and the other types sum the rest. For example, with lines of 100 and
     * 30 selected, grand total gives 30 and typeSelectedTotal gives 70.
     */
    public final double sumColumn(int sumType, String column) {
        if (orderLines.getDataRows() == null) {
            return 0.0;
        }
        if (sumType != typeSubtotal && isPartialPayment() && payingMode) {
            if (sumType == typeGrandTotal) {
                return DataRows.sumColumn(selectedRows, column);
            }
            return orderLines.getDataRows().sumOf(column) - DataRows.sumColumn(selectedRows, column);
        }
        return orderLines.getDataRows().sumOf(column);
    }

    /**
     * Seeds the header editor from the order when it is empty. The name falls back to the list
     * row's table name, the table's name, or the "customer" intent extra. Person count defaults to
     * 1, and the customer rid comes from the order or the "customerRid" extra. The date is shown
     * only for saved orders with the date-edit right.
     */
    public final void fillHeader() {
        ensureNameEditor();
        if (orderEdit.get("aName").equals("")) {
            String orderName = orderData.get("aName");
            if (!orderName.equals("")) {
                orderEdit.set("aName", orderName);
            } else if (tableRid > 0 && orderListData.getCurrent() != null) {
                orderEdit.field("aName").setValue(orderListData.getCurrent().getString("tableName", "")).setHidden(orderType == 2);
            } else if (orderType == 1) {
                orderEdit.set("aName", tableOrder.getText("ack"));
            } else {
                orderEdit.field("aName").setValue(getIntent().getStringExtra("customer")).setHidden(true);
            }
        }
        FieldDef personCount = orderEdit.field("personCount");
        personCount.setHidden(orderType == 2);
        if (personCount.getValue().equals("") || personCount.getValue().equals("0")) {
            personCount.setValue(orderData.get("personCount"));
            if (personCount.getValue().equals("") || personCount.getValue().equals("0")) {
                personCount.setValue("1");
            }
        }
        String customerRid = orderData.get("masItems_rid");
        if (!customerRid.equals("")) {
            orderEdit.set("masItems_rid", customerRid);
        } else if (orderType == 2) {
            orderEdit.set("masItems_rid", getIntent().getStringExtra("customerRid"));
            orderData.set("masItems_rid", getIntent().getStringExtra("customerRid"));
        }
        FieldDef deliveryPerson = orderEdit.field("delivery_masItems_rid");
        if (orderType == 2) {
            deliveryPerson.setValue(orderData.get("delivery_masItems_rid"));
            deliveryPerson.setHidden(false);
        } else {
            deliveryPerson.setHidden(true);
        }
        if (orderEdit.get("oNotes").equals("")) {
            orderEdit.set("oNotes", orderData.get("oNotes"));
        }
        if (orderEdit.get("specialTaxRate").equals("")) {
            orderEdit.set("specialTaxRate", orderData.get("specialTaxRate"));
        }
        orderEdit.field("rid").setValue(orderData.getRid()).setHidden(orderData.getRid().equals(""));
        FieldDef orderDate = orderEdit.field("tarih");
        if (!orderData.getRid().equals("")) {
            orderDate.setValue(orderData.get("tarih"));
            orderDate.setHidden(!(orderType == 1 ? main.tableEditDate : main.customerEditDate));
        } else {
            orderDate.setHidden(true);
        }
        orderEdit.field("timeReady").setValue(orderData.get("timeReady"));
    }

    /**
     * Stores the quantity and recomputes discount and amount, with a percent discount taking
     * precedence over the stored amount. For example 4 at 12.5 with 10 percent gives discount 5,
     * amount 45 and a stored "-5". For a type 2 line, fiyat is a percent of the normal lines, so
     * 10 on 200 gives 20. Changing a normal line also refreshes the percent lines.
     */
    public final void setLineQuantity(Bundle line, double quantity) {
        int miType = getMiType(line);
        if (miType == 3) {
            return;
        }
        double unitPrice = AppUtils.toDouble(line.getString("fiyat"));
        double discount = Math.abs(AppUtils.toDouble(line.getString("discount")));
        double discountPercent = AppUtils.toDouble(line.getString("discountPercent"));
        line.putString("miktar", AppUtils.toNumberString(quantity));
        if (discountPercent != 0.0) {
            discount = quantity * unitPrice * discountPercent / 100.0;
        }
        double total;
        if (miType == 2) {
            // percent line: a percentage of the normal lines' total
            total = DataRows.sumColumn(orderLines.getDataRows().select("miType", "1"), "tutar") * unitPrice / 100.0;
        } else {
            total = unitPrice * quantity - discount;
        }
        if (discount != 0.0) {
            line.putString("discount", AppUtils.toNumberString(discount * -1.0));
        } else {
            line.putString("discount", "");
        }
        line.putString("tutar", AppUtils.toAmountString(total));
        line.putString("taxTutar", AppUtils.toAmountString(total));
        if (miType == 1) {
            recalcPercentLines();
        }
    }

    /**
     * The order's special rate overrides everything. Otherwise the line's own rate is used, and a
     * zero rate falls back to the menu map and is written into the line; unparsable or missing
     * values leave 0.
     */
    public final double getTaxRate(Map taxRates, Bundle line, String specialTaxRate) {
        double taxRate;
        if (!specialTaxRate.equals("")) {
            taxRate = AppUtils.toDouble(specialTaxRate);
        } else {
            taxRate = 0.0;
            try {
                taxRate = AppUtils.toDouble(line.getString("taxRate", "0"));
            } catch (Exception e) {}
            if (taxRate == 0.0) {
                try {
                    taxRate = (Double) taxRates.get(line.getString("cafUrunler_rid", ""));
                    line.putString("taxRate", AppUtils.toAmountString(taxRate));
                } catch (Exception e) {}
            }
        }
        return taxRate;
    }

    /**
     * Replaces the order's payments. It queues a delete, inserts each payment record and collects
     * "name: amount" pairs joined by commas into the request's pty parameter. An empty or null
     * list changes nothing.
     */
    public final void savePaymentTypes(List paymentData) {
        if (paymentData != null && paymentData.size() != 0) {
            ServerSync.command("cafOrderPaymentsDelete").param("@order_rid", "*sVal_sipRid", "Int");
            StringBuilder sb = new StringBuilder();
            DataRows paymentTypes = ServerSync.cache().get("cafPaymentTypeList");
            for (RecordForm payment : (List<RecordForm>) paymentData) {
                payment.insert();
                if (paymentTypes != null) {
                    String paymentType = payment.get("cafOdemeTurleri_rid");
                    Bundle paymentTypeRow = paymentTypes.find("rid", paymentType);
                    if (paymentTypeRow != null) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(paymentTypeRow.getString("ack", paymentType));
                        sb.append(": ");
                        sb.append(payment.get("amount"));
                    }
                }
            }
            if (sb.length() > 0) {
                saveRequest.putDetail("pty", sb.toString());
            }
        }
    }

    /**
     * Sets each type 2 line's amount to its fiyat percent of the normal lines' sum; for example 10
     * on 250 gives 25.
     */
    public final void recalcPercentLines() {
        ensureDataLoaded();
        List percentLines = orderLines.getDataRows().select("miType", "2");
        if (percentLines != null && percentLines.size() != 0) {
            double total = DataRows.sumColumn(orderLines.getDataRows().select("miType", "1"), "tutar");
            for (Bundle line : (List<Bundle>) percentLines) {
                double amount = AppUtils.toDouble(line.getString("fiyat")) * total / 100.0;
                line.putString("tutar", AppUtils.toAmountString(amount));
                line.putString("taxTutar", AppUtils.toAmountString(amount));
            }
        }
    }

    /**
     * Builds one full-width, centered, 20sp button of the payment chooser and adds it to the given
     * layout.
     */
    public final TextView createPaymentButton(LinearLayout buttons) {
        TextView button = AppUtils.newTextView(this);
        AppUtils.setBackground(button, R.drawable.white_presset);
        buttons.addView(button);
        button.setTextSize(20.0F);
        int padding = AppUtils.dpToPx(this, 8);
        button.setPadding(padding, padding, padding, padding);
        AppUtils.setWidth(button, TableLayout.LayoutParams.MATCH_PARENT);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.BLACK);
        return button;
    }

    /**
     * Marks the current line as printed "2" when this device prints its kitchen ticket. Printing
     * must be on, with kitchen printing enabled and local. During a partial payment the line must
     * be selected. Its printed flag must not be 2, and must be 0 unless the payment is partial.
     * Its menu item's assigned printer must be this device's printer, with printFromKitchen set.
     */
    public final void checkPrintFromKitchen() {
        if (printMode == 0) {
            return;
        }
        if (!orderTableActivity.kitchenPrintEnabled) {
            return;
        }
        if (orderTableActivity.isTakeawayType()) {
            return;
        }
        if (isPartialPayment() && !orderLines.get("rowSel").equals("1")) {
            return;
        }
        FieldDef printedField = orderLines.field("printedForKitchen");
        int printed = AppUtils.toInt(printedField.getValue());
        if (printed == 2) {
            return;
        }
        if (printed != 0 && !isPartialPayment()) {
            return;
        }
        DataRows menuRows = menuItems.getDataRows();
        if (menuRows == null) {
            return;
        }
        Bundle menuItem = menuRows.find("rid", orderLines.get("cafUrunler_rid"));
        if (menuItem == null) {
            return;
        }
        String printRid = menuItem.getString("cafPrint_rid", "");
        if (!PrinterSettings.isPrintAllowed(printRid)) {
            return;
        }
        if (!printRid.equals(orderTableActivity.getPrintRid())) {
            return;
        }
        Bundle printer = PrinterSettings.getPrintBundle(printRid);
        if (printer != null && printer.getString("printFromKitchen", "").equals("1")) {
            printedField.setValue("2");
        }
    }

    /**
     * Stores the line's tax for the given amount, or "0" when the rate is zero.
     */
    public final void setLineTax(Map taxRates, Bundle line, double amount, String specialTaxRate) {
        double taxRate = getTaxRate(taxRates, line, specialTaxRate);
        if (taxRate == 0.0) {
            line.putString("tax", "0");
            return;
        }
        line.putString("tax", AppUtils.toAmountString(calcTaxAmount(amount, taxRate)));
    }

    public final double getAmount(int sumType) {
        return sumColumn(sumType, "tutar");
    }

    /**
     * Queues the report that prints the order when printMode is above 0. Remote printing uses the
     * remote report; otherwise the kitchen report is picked from the print mode and given its slot
     * and filter. New orders and partial payments refer to the order through the sipRid variable.
     */
    public final void queueKitchenPrint() {
        if (printMode > 0) {
            RecordForm report;
            if (orderTableActivity.isTakeawayType()) {
                report = ReportFactory2.orderListReport(this);
            } else {
                report = getKitchenReport(this);
                if (report == null) {
                    return;
                }
                report.setOption("print", "" + getKitchenIndex());
                setKitchenReportFilter(report);
            }
            String orderRid = orderData.getRid();
            report.setParam("rid", isPartialPayment() || orderRid.equals("") ? "*sVal_sipRid" : orderRid);
            report.setParam("date1", "");
            report.load();
        }
    }

    /**
     * Recomputes the edit dialog's amount from price, quantity and discount, with a percent taking
     * precedence over the amount; for example 3 at 10 with discount 5 gives 25. A discount larger
     * than a positive total is replaced by the total, and the handler returns.
     */
    public final void recalcRow(FormBuilder editView) {
        double unitPrice = AppUtils.toDouble(editView.getField("fiyat").getValue());
        double quantity = AppUtils.toDouble(editView.getField("miktar").getValue());
        double discountPercent = AppUtils.toDouble(editView.getField("discountPercent").getValue());
        double discount = AppUtils.toDouble(editView.getField("discount").getValue());
        double total = unitPrice * quantity;
        if (discountPercent != 0.0) {
            discount = discountPercent * total / 100.0;
        }
        if (discount != 0.0 && Math.abs(discount) > Math.abs(total) && total > 0.0) {
            editView.getField("discount").setValue(AppUtils.toNumberString(total));
            return;
        }
        double amount = total - discount;
        editView.getField("tutar").setValue(AppUtils.toAmountString(amount));
        editView.getField("taxTutar").setValue(AppUtils.toAmountString(amount));
    }

    /**
     * Adds the amounts typed into the per-type fields and rounds to amount precision; types
     * without a field count as 0.
     */
    public final double sumSelected(List paymentTypes, FormBuilder editView) {
        double total = 0.0;
        for (Bundle d : (List<Bundle>) paymentTypes) {
            ReportFilter formField = editView.getField(d.getString("rid", ""));
            if (formField != null) {
                total += AppUtils.toDouble(formField.getValue());
            }
        }
        return AppUtils.roundTo(total, AppUtils.defaultDecimals);
    }

    /**
     * With tax added on top the tax is amount*rate/100, so 100 at 18 gives 18. With tax included
     * it is amount*rate/(100+rate), so 118 at 18 gives 18.
     */
    public final double calcTaxAmount(double total, double taxRate) {
        double tax = total * taxRate;
        return AppUtils.round(priceType == 2 ? tax / 100.0 : tax / (taxRate + 100.0));
    }

    /**
     * True when menu items, payment types, customers and delivery persons all have rows.
     */
    public boolean isDataLoaded() {
        RecordForm paymentTypes = ServerSync.entity("cafPaymentTypeList");
        RecordForm customerNames = ServerSync.entity("masCustomerList");
        RecordForm personNames = ServerSync.entity("masDeliveryPersonList");
        return menuItems.getDataRows() != null && paymentTypes.getDataRows() != null && customerNames.getDataRows() != null && personNames.getDataRows() != null;
    }

    /**
     * Queues the whole order save in a new batch. Returns true, or false when busy or empty. It
     * spreads the discount, sets the totals, validates and logs what changed. It updates an
     * existing order, or inserts a new one dated by the business day. It renumbers and saves the
     * lines that need it, replaces payments and logs the header. Callers must then call
     * submitOrder, which ends the batch and runs it.
     */
    public final boolean saveOrderWithMode(List paymentData, String total, String discount, int mode) {
        ensureDataLoaded();
        DataRows rows = orderLines.getDataRows();
        if (rows != null && rows.getRows().size() != 0) {
            if (ServerSync.isBusy(this)) {
                return false;
            }
            List lines;
            if (mode == partialPayMode) {
                // A partial payment totals and logs only the selected lines.
                lines = selectedRows;
            } else {
                lines = rows.getRows();
            }
            distributeDiscount(AppUtils.toDouble(discount), lines);
            orderData.set("priceType", "" + priceType);
            if (total.equals("")) {
                BundleTotals totals = new BundleTotals(lines, new String[]{"tutar", "tax"});
                // Without a given total, priceType 2 adds the tax to the amount sum; for example
                // 100 and 18 give 118.
                setTotalAndDiscount(priceType == 2 ? AppUtils.toAmountString(totals.getTotal("tutar") + totals.getTotal("tax")) : AppUtils.toAmountString(totals.getTotal("tutar")), "0");
            } else {
                setTotalAndDiscount(total, discount);
            }
            ServerSync.beginBatch();
            int newLines = 0;
            for (Bundle line : (List<Bundle>) lines) {
                if (line.getString("rid", "").equals("")) {
                    newLines++;
                }
            }
            // New lines are those without a rid yet; their count goes to InAppPurchaseManager.
            if (newLines > 0) {
                InAppPurchaseManager.addOrderedLines(newLines);
            }
            validateOrder();
            // An invoice id is assigned only when payments are saved.
            if (paymentData.size() > 0) {
                ensureInvoiceId();
            }
            saveRequest = new TicketBuilder();
            if (mode != partialPayMode && mode != payMode) {
                if (mode == changeTableMode) {
                    for (Iterator iterator = (isPartialPayment() ? selectedRows : lines).iterator(); iterator.hasNext();) {
                        Bundle line = (Bundle) iterator.next();
                        saveRequest.addMove(line);
                    }
                }
            } else {
                for (Bundle line : (List<Bundle>) lines) {
                    saveRequest.addPayment(line);
                }
            }
            if (!tableOrder.getRid().equals("")) {
                orderData.set("cafMasalar_rid", tableOrder.getRid());
            }
            try {
                TextView name = nameText;
                if (name != null && name.getText() != null) {
                    orderData.set("aName", nameText.getText().toString());
                } else {
                    orderData.set("aName", "");
                }
            } catch (Exception e) {
                orderData.set("aName", "");
            }
            if (orderData.get("timeReady").equals("")) {
                orderData.set("timeReady", DateRanges.currentTime());
            }
            // For a saved order, lines that are in the snapshot but no longer present are logged,
            // kitchen-flagged and deleted by rid. Present lines without a rid are logged as new.
            // Snapshot lines whose name, notes, quantity, price, amount or discount differ are
            // logged as changed and flagged "ch", so shouldSaveLine saves them.
            if (!orderData.getRid().equals("")) {
                orderData.update();
                DataRows currentLines = orderLines.getDataRows();
                StringBuilder sb = new StringBuilder();
                DataRows original = originalDetails;
                if (original != null && original.size() > 0) {
                    // lines removed since the order was loaded
                    for (Bundle line : (List<Bundle>) originalDetails.getRows()) {
                        String lineRid = line.getString("rid", "");
                        if (lineRid.equals("") || currentLines.select("rid", lineRid).size() > 0) {
                            continue;
                        }
                        markKitchenPrinted(line, null);
                        saveRequest.addDelete(line);
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(lineRid);
                    }
                    if (sb.length() > 0) {
                        ServerSync.deleteRows("cafSiparisDetaylari").param("@rid", sb.toString(), "Int");
                    }
                    for (Bundle line : (List<Bundle>) currentLines.getRows()) {
                        String lineRid = line.getString("rid", "");
                        if (lineRid.equals("")) {
                            markKitchenPrinted(line, null);
                            saveRequest.addInsert(line);
                            continue;
                        }
                        DataRows originalRows = originalDetails;
                        if (originalRows != null && originalRows.size() != 0) {
                            Bundle originalLine = originalDetails.find("rid", lineRid);
                            if (originalLine == null) {
                                continue;
                            }
                            if (isFieldChanged(line, originalLine,
                                    new String[]{"urun", "notlar", "miktar", "fiyat", "tutar", "discount"})) {
                                saveRequest.addUpdate(line, originalLine);
                                line.putString("ch", "1");
                            }
                            markKitchenPrinted(line, originalLine);
                        }
                    }
                } else {
                    // Without a snapshot, the rids of all saved lines still present are sent with
                    // the order rid to cafOrderDetailsDelete.
                    for (Bundle line : (List<Bundle>) currentLines.getRows()) {
                        if (line.getString("rid", "").equals("")) {
                            continue;
                        }
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(line.getString("rid"));
                    }
                    if (sb.length() > 0) {
                        ServerSync.command("cafOrderDetailsDelete").param("@order_rid", orderData.getRid(), "Int")
                                .param("@rid", sb.toString(), "Int");
                    }
                }
                // The selection flags are reset on the server, and sipRid is set to the existing
                // rid so the line saves below refer to this order.
                ServerSync.command("cafOrderDetailsUpdateRowSel0").param("@order_rid", orderData.getRid(), "Int");
                ServerSync.setVariable(orderData.getRid(), "sipRid");
            } else {
                DateRanges orderDate = new DateRanges(DateRanges.now());
                RecordForm settings = ServerSync.entity("cafSettings");
                // Orders taken before or at the configured "HH:MM" count for the previous day.
                // With 05:00, an order at 03:40 or at 05:00 is dated the day before, and one at
                // 05:01 the current day.
                if (settings.get("checkOrderTime").equals("1")) {
                    // orders before the configured time belong to the previous day
                    String orderTime = settings.get("orderTime").trim();
                    int orderHour = Integer.parseInt(orderTime.split(":")[0]);
                    int orderMinute = Integer.parseInt(orderTime.split(":")[1]);
                    Calendar calendar = Calendar.getInstance();
                    if (calendar.get(Calendar.HOUR_OF_DAY) < orderHour
                            || calendar.get(Calendar.HOUR_OF_DAY) == orderHour && calendar.get(Calendar.MINUTE) <= orderMinute) {
                        orderDate.setDate(DateRanges.previousDay());
                    }
                }
                orderData.set("tarih", orderDate.toDateString());
                orderData.set("yil", "" + orderDate.getYear());
                orderData.set("ay", "" + orderDate.getMonth());
                orderData.set("hafta", "*week_" + orderDate.toDateString());
                orderData.insert();
                // The new order's rid is selected into sipRid and written to the table record by
                // name.
                ServerSync.selectValue("cafOrderGetMaxRid", "sipRid");
                if (!tableOrder.getRid().equals("")) {
                    tableOrder.set("cafSiparisler_rid", "*sVal_sipRid");
                    tableOrder.update();
                }
            }
            DataRows allLines = orderLines.getDataRows();
            int sira = 0;
            // Every line is renumbered 1..n in display order and pointed at the order through the
            // sipRid variable, and unsaved lines get the *mTime placeholder. For a new order, all
            // lines are logged as new.
            for (int i = 0; i < allLines.size(); i++) {
                Bundle line = allLines.getRow(i);
                if (orderData.getRid().equals("")) {
                    saveRequest.addInsert(line);
                    markKitchenPrinted(line, null);
                }
                orderLines.setCurrent(line);
                sira++;
                orderLines.set("sira", "" + sira);
                orderLines.set("cafSiparisler_rid", "*sVal_sipRid");
                if (orderLines.get("iTime").equals("")) {
                    orderLines.set("iTime", "*mTime");
                }
                checkPrintFromKitchen();
                // A line is written only when shouldSaveLine says so.
                if (shouldSaveLine(line)) {
                    orderLines.save(this);
                }
            }
            savePaymentTypes(paymentData);
            saveOrderHeader();
            // A saved order must still have detail rows after the batch; otherwise the batch fails
            // with the add-something message.
            if (!orderData.getRid().equals("")) {
                ServerSync.failIfNotFound("cafOrderDetailsCount",
                        R.string.you_must_add_something_to_the_order_from_the_menu)
                        .param("@order_rid", orderData.getRid(), "Int");
                if (mode != partialPayMode) {
                    OrderSchemas.refreshOrder(orderData.getRid());
                }
            }
            return true;
        }
        Toast.makeText(this, R.string.you_must_add_something_to_the_order_from_the_menu, Toast.LENGTH_LONG)
                .show();
        return false;
    }

    /**
     * Handles results of started activities. The branch that calls IntentIntegrator.parseActivityResult
     * passes the contents to onBarcodeScanned. Request 3 carries the table chosen in
     * openTableSelect, 4 the customer chosen for conversion, and 2 reloads the menu.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ensureDataLoaded();
        if (requestCode == 49374) {
            if (resultCode == RESULT_OK) {
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanResult != null) {
                    onBarcodeScanned(scanResult.getContents());
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                String newTableRid = data.getStringExtra("tableRid");
                String tableName = data.getStringExtra("tableName");
                if (newTableRid != null && !newTableRid.equals("")) {
                    changeTable(newTableRid, tableName);
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK && data != null) {
                String customerRid = data.getStringExtra("rid");
                orderData.set("masItems_rid", customerRid);
                convertToCustomerOrder();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                refreshMenu();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When the screen is taller than wide and the floating button is hidden, back restores the
     * full-height lines instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if ((canEdit || canModify) && isWide) {
            View fabView = fab;
            if (fabView != null && fabView.getVisibility() != View.VISIBLE) {
                setDetailsExpanded(false);
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Resets the per-screen statics and entity bindings, reads the order type and the order rid
     * extra, and copies the rights for that type. It then shows the creator's user name in the
     * title, or the current user's, and starts loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        printWhenPaying = 0;
        showTime = null;
        alwaysAddNewLine = null;
        editOrderInfoFirst = null;
        defaultPaymentType = null;
        tableOrder = null;
        customerOrder = null;
        orderData = null;
        orderLines = null;
        menuItems = null;
        orderEdit = null;
        orderListData = null;
        enableHomeButton();
        payingMode = false;
        finishing = false;
        orderType = getIntent().getIntExtra("orderType", 1);
        // The extra named "cafSiparisler_rid" holds an order rid; resetOrderData uses it directly
        // as sipRid.
        tableRid = getIntent().getIntExtra("cafSiparisler_rid", 0);
        printMode = 0;
        currentUserId = ServerSync.getCurrentUserId();
        if (orderType == 1) {
            canPay = main.tablePay;
            canCancelOrder = main.tableCancelOrder;
            canEdit = main.tableEdit;
            canModify = main.tableModify;
            canEditNotes = main.tableEditNotes;
        } else {
            canPay = main.customerPay;
            canCancelOrder = main.customerCancelOrder;
            canEdit = main.customerEdit;
            canModify = main.customerModify;
            canEditNotes = main.customerEditNotes;
        }
        ensureDataLoaded();
        String userName;
        if (tableRid > 0 && orderListData.getCurrent() != null) {
            userName = orderListData.getCurrent().getString("iUsr", "");
        } else if (orderType == 1 && tableOrder != null && tableOrder.getCurrent() != null && tableOrder.getDataRows() != null && tableOrder.getDataRows().size() > 0) {
            userName = tableOrder.getCurrent().getString("iUsr", "");
        } else if (customerOrder != null && customerOrder.getCurrent() != null) {
            userName = customerOrder.getCurrent().getString("iUsr", "");
        } else {
            userName = "";
        }
        setTitle(userName.equals("") ? ServerSync.getUserName() : userName);
        setupNameField();
        loadOrder();
    }

    /**
     * Creates every item once, action-bar icons first and the rest in the overflow;
     * updateMenuVisibility then applies the current state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ensureDataLoaded();
        (changeTableItem = menu.add("")).setIcon(R.drawable.ic_change_table_white);
        changeTableItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        changeTableItem.setVisible(canEdit);
        (paymentItem = menu.add("")).setIcon(R.drawable.ic_payment_white);
        paymentItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        paymentItem.setVisible(canPay);
        (saveItem = menu.add("")).setIcon(R.drawable.ic_save_white);
        saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        saveItem.setVisible(canEdit || canModify);
        (saveAndPrintItem = menu.add(R.string.save_and_print)).setIcon(R.drawable.ic_save_and_print_white);
        saveAndPrintItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        saveAndPrintItem.setVisible(canEdit || canModify);
        saveAndPrintTableItem = menu.add(AppUtils.printerIcon + " " + getString(R.string.save_and_print));
        saveAndShareItem = menu.add(AppUtils.shareIcon + " " + getString(R.string.save_and_share));
        finishAllAndSaveItem = menu.add(KitchenReports.statusIcon("3") + " " + getString(R.string.finish_all_and_save));
        finishAndSaveItem = menu.add(KitchenReports.statusIcon("3") + " " + getString(R.string.finish_and_save));
        deleteLinesItem = menu.add(AppUtils.deleteIcon + " " + getString(R.string.delete_lines));
        convertToCustomerItem = menu.add(AppUtils.convertIcon + " " + getString(R.string.convert_to_customer_order));
        renewItem = menu.add(AppUtils.refreshIcon + " " + getString(R.string.renew));
        (cancelOrderItem = menu.add(AppUtils.deleteIcon + " " + getString(R.string.cancel_order))).setVisible(canCancelOrder);
        (activityLogsItem = menu.add(AppUtils.shareIcon + " " + getString(R.string.activity_logs))).setVisible(ServerSync.isAdmin());
        settingsItem = menu.add(R.string.settings);
        updateMenuVisibility();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every action starts with printing, paying and finishing cleared, so only the chosen action
     * sets them. Exceptions show an error, and true is returned for every item handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!menuLock.tryLock()) {
            return false;
        }
        try {
            ensureDataLoaded();
            printMode = 0;
            payingMode = false;
            finishing = false;
            if (item == paymentItem) {
                payingMode = true;
                onPayClick();
            } else if (item == changeTableItem) {
                openTableSelect();
            } else if (item == saveItem) {
                requestSave(saveMode);
            } else if (item == renewItem) {
                // Renew invalidates the cached menu and reloads the whole order.
                menuItems.invalidate();
                loadOrder();
            } else if (item == saveAndPrintItem) {
                onSaveAndPrintClick();
            } else if (item == saveAndPrintTableItem) {
                orderTableActivity.kitchenPrintEnabled = true;
                orderTableActivity.ackText = getString(R.string.save_and_print);
                orderTableActivity.showPrintMenu(this, false, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        requestSave(printCustomerMode);
                    }
                });
            } else if (item == saveAndShareItem) {
                orderTableActivity.kitchenPrintEnabled = false;
                orderTableActivity.ackText = getString(R.string.save_and_share);
                orderTableActivity.showPrintMenu(this, false, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        requestSave(printShareMode);
                    }
                });
            } else if (item == finishAllAndSaveItem) {
                finishing = true;
                finishAll();
            } else if (item == finishAndSaveItem) {
                finishing = true;
                finishSelected();
            } else if (item == deleteLinesItem) {
                deleteSelectedLines();
            } else if (item == convertToCustomerItem) {
                finishing = true;
                onConvertClick();
            } else if (item == settingsItem) {
                showSettingsDialog();
            } else if (item == cancelOrderItem) {
                cancelOrderDialog();
            } else {
                if (item != activityLogsItem) {
                    boolean handled = super.onOptionsItemSelected(item);
                    if (menuLock.isHeldByCurrentThread()) {
                        menuLock.unlock();
                    }
                    return handled;
                }
                if (!orderData.getRid().equals("")) {
                    detailLogsActivity.callActivityLogsIntent(this, orderData.getRid());
                }
            }
        } catch (Exception e) {
            AppUtils.showError(this, e.getMessage());
        }
        try {
            if (menuLock.isHeldByCurrentThread()) {
                menuLock.unlock();
            }
        } catch (Exception e) {}
        return true;
    }

    /**
     * Scrolls the lines to the bottom every 100 ms for half a second, so a new row becomes visible
     * once it has been laid out.
     */
    public final void showLineCountdown() {
        new CountDownTimer(500L, 100L) {
            @Override
            public void onFinish() {
                scrollToBottom();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                scrollToBottom();
            }
        }.start();
    }

    /**
     * Closes the search dialog and opens the category list, loading the categories first if
     * needed.
     */
    public final void showMenu() {
        try {
            Dialog dialog = searchDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {}
        RecordForm categories = ServerSync.entity("cafCategoryList");
        if (categories.getDataRows() != null) {
            showCategories();
            return;
        }
        if (ServerSync.isBusy(this)) {
            return;
        }
        categories.load();
        new ServerSync().run(this, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                if (!ServerSync.hasError()) {
                    showCategories();
                }
            }
        });
    }

    /**
     * Only saved orders can move; request 3 returns the chosen table to onActivityResult.
     */
    public void openTableSelect() {
        try {
            if (orderData.getRid().equals("")) {
                return;
            }
            Intent intent = new Intent(this, orderTableActivity.class);
            intent.putExtra("cafMasalar_rid", tableOrder.getRid());
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            AppUtils.showError(this, getString(2131755565) + " - " + e.getMessage());
        }
    }

    /**
     * Opens the batch that submitOrder closes. It validates, runs cafOrderChangeDrm with drm 1,
     * detaches the order from the table, stores the reason when one was given, and submits as
     * "order-cancel".
     */
    public final void cancelOrder(String reason) {
        if (!isWorking()) {
            return;
        }
        if (ServerSync.isBusy(this)) {
            return;
        }
        ServerSync.beginBatch();
        validateOrder();
        ServerSync.setVariable(orderData.getRid(), "sipRid");
        ServerSync.execute("cafOrderChangeDrm").param("@drm", "1", "Int").param("@rid", orderData.getRid(), "Int");
        ServerSync.command("cafTableResetOrder").param("@order_rid", orderData.getRid(), "Int");
        if (!reason.equals("")) {
            saveCancelReason(orderData.getRid(), reason);
        }
        submitOrderWithRid("order-cancel", orderData.getRid());
    }

    /**
     * True for a new customer order paid in quick-sale mode, which keeps the screen open after
     * payment.
     */
    public final boolean shouldShowCustomerPrompt(String mode) {
        return orderType == 2 && orderData.getRid().equals("") && mode.equals("order-payment") && orderCustomerActivity.isQuickSale(this);
    }

    /**
     * Without edit or modify rights the lines are always full height and the button hidden, and
     * when the screen is wider than tall nothing changes. Otherwise, expanded shrinks the lines to
     * a third of the height (600 of 1800 px) and hides the button, while collapsed restores full
     * height and shows the button.
     */
    public final void setDetailsExpanded(boolean isDetailsExpanded) {
        ColorTheme table = lineTable;
        if (table != null && fab != null) {
            if (!canEdit && !canModify) {
                AppUtils.setHeight(table, TableLayout.LayoutParams.MATCH_PARENT);
                fab.setVisibility(View.GONE);
                return;
            }
            if (!isWide) {
                return;
            }
            if (isDetailsExpanded) {
                AppUtils.setHeight(table, Math.round(screenHeight / 3));
                fab.setVisibility(View.GONE);
            } else {
                AppUtils.setHeight(table, TableLayout.LayoutParams.MATCH_PARENT);
                fab.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Spreads a total discount over the given lines, or over the selection or all lines, in
     * proportion to their amounts. The result goes into taxTutar, each line's tax is recomputed,
     * and tutar is left unchanged. Rounding differences go to the biggest line. With a special
     * rate or a single shared rate, the tax difference goes to the line with the highest tax.
     */
    public final synchronized void distributeDiscount(double discount, List selLines) {
        Map taxRates = new HashMap<>();
        for (Bundle menuItem : (List<Bundle>) menuItems.getDataRows().getRows()) {
            taxRates.put(menuItem.getString("rid", "0"), AppUtils.toDouble(menuItem.getString("taxRate")));
        }
        List lines;
        if (selLines != null && selLines.size() > 0) {
            lines = selLines;
        } else {
            lines = isPartialPayment() && payingMode ? selectedRows : orderLines.getDataRows().getRows();
        }
        String specialTaxRate = orderData.get("specialTaxRate").trim();
        boolean withoutTax = !specialTaxRate.equals("");
        // The proportion base is the grand total from getAmount, which during a partial payment
        // covers only the selected lines.
        double total = getAmount(typeGrandTotal);
        double totalAfterDiscount = total - discount;
        Bundle biggestLine = null;
        Bundle highestTaxLine = null;
        double totalDiscounted = 0.0;
        double biggestTutar = 0.0;
        double highestTax = 0.0;
        double higherTaxRate = 0.0;
        double lowerTaxRate = Double.MAX_VALUE;
        for (Bundle line : (List<Bundle>) lines) {
            double tutar = AppUtils.toDouble(line.getString("tutar"));
            if (discount != 0.0) {
                // Each line keeps its share: with 200 in total and a discount of 20, lines of 120
                // and 80 become 108 and 72.
                tutar = AppUtils.round(tutar * totalAfterDiscount / total);
                totalDiscounted += tutar;
                if (biggestTutar < tutar) {
                    biggestLine = line;
                    biggestTutar = tutar;
                }
            }
            line.putString("taxTutar", AppUtils.toAmountString(tutar));
            setLineTax(taxRates, line, tutar, specialTaxRate);
            double lineTax = AppUtils.toDouble(line.getString("tax", "0"));
            if (lineTax > highestTax || highestTaxLine == null) {
                highestTax = lineTax;
                highestTaxLine = line;
            }
            if (!withoutTax) {
                double taxRate = AppUtils.toDouble(line.getString("taxRate", "0"));
                if (taxRate > higherTaxRate) {
                    higherTaxRate = taxRate;
                }
                if (taxRate < lowerTaxRate) {
                    lowerTaxRate = taxRate;
                }
            }
        }
        if (discount != 0.0) {
            // the rounding difference goes to the biggest line
            double difference = AppUtils.round(totalAfterDiscount - AppUtils.round(totalDiscounted));
            // If rounding keeps two decimals, lines of 33.33, 33.33 and 33.34 with a discount of
            // 10 on 100 become 30.00, 30.00 and 30.01, summing to 90.01. The -0.01 then goes to
            // the 30.01 line, bringing the sum to 90.00.
            if (difference != 0.0 && biggestLine != null) {
                double newTutar = AppUtils.round(biggestTutar + difference);
                biggestLine.putString("taxTutar", AppUtils.toAmountString(newTutar));
                setLineTax(taxRates, biggestLine, newTutar, specialTaxRate);
            }
        }
        // Applies when a special rate is set, or when the tracked lower and higher rates end equal
        // and above zero; rates 18 and 18 qualify, while 8 and 18 do not.
        if ((withoutTax || lowerTaxRate == higherTaxRate && higherTaxRate > 0.0) && highestTaxLine != null) {
            // with a single tax rate the tax rounding difference goes to the line with the highest tax
            double expectedTax = calcTaxAmount(totalAfterDiscount, getTaxRate(taxRates, highestTaxLine, specialTaxRate));
            // The expected tax is computed on the whole discounted total at the highest-tax line's
            // rate, and that line absorbs the difference from the lines' summed tax.
            double linesTax = DataRows.sumColumn(lines, "tax");
            if (expectedTax != linesTax) {
                highestTaxLine.putString("tax", AppUtils.toAmountString(highestTax + (expectedTax - linesTax)));
            }
        }
    }

    /**
     * Rejects the current table. Otherwise it saves in changeTableMode, which logs the lines as
     * moved, then queues the stock delete and the table swap. It adds the new table name to the
     * request and submits without the separate change notification.
     */
    public void changeTable(String newTableRid, String tableName) {
        if (AppUtils.toInt(orderData.get("cafMasalar_rid")) == AppUtils.toInt(newTableRid)) {
            AppUtils.showToastRes(this, R.string.please_select_a_different_table);
            return;
        }
        if (!saveOrderWithMode(new ArrayList<>(), "", "", changeTableMode)) {
            return;
        }
        ServerSync.command("cafInventoryDeleteForOrder").param("@order_rid", "*sVal_sipRid", "Int");
        ServerSync.execute("cafOrderChangeTable").param("@sourceTable_rid", tableOrder.getRid(), "Int").param("@targetTable_rid", newTableRid, "Int");
        if (tableName != null && !tableName.equals("")) {
            if (saveRequest == null) {
                saveRequest = new TicketBuilder();
            }
            saveRequest.putDetail("nack", tableName);
        }
        submitOrder("order-table-changed", "", false);
    }

    /**
     * Discounts are stored as negatives: 5 becomes -5 and -5 stays -5.
     */
    public final void setTotalAndDiscount(String total, String discount) {
        orderData.set("tutar", total);
        double discountValue = AppUtils.toDouble(discount);
        double negativeDiscount = discountValue > 0.0 ? discountValue * -1.0 : discountValue;
        orderData.set("discount", AppUtils.toAmountString(negativeDiscount));
    }

    public final boolean hasChangedField(Bundle line1, Bundle line2, String key) {
        return !line1.getString(key, "").equals(line2.getString(key, ""));
    }

    /**
     * Reloads the order from the server: enables the status field, clears paying and finishing,
     * then queues the loads and runs them. Success continues in checkOrderTable, and failure
     * closes the screen.
     */
    public void loadOrder() {
        if (!isWorking()) {
            return;
        }
        setDurumEnabled(true);
        payingMode = false;
        finishing = false;
        if (ServerSync.isBusy(this)) {
            return;
        }
        if (resetOrderData()) {
            finish();
            return;
        }
        new ServerSync().run(this, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                if (!ServerSync.hasError()) {
                    checkOrderTable();
                    InAppPurchaseManager.checkPurchase(orderDetailActivity.this);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * True when any listed key differs as a string, with missing keys counting as "".
     */
    public final boolean isFieldChanged(Bundle line1, Bundle line2, String[] keys) {
        for (String key : keys) {
            if (hasChangedField(line1, line2, key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the menu title bar with scan, search, an optional add button and the info toggle.
     * When the screen is taller than wide, it also adds style and close buttons.
     */
    public final View buildTitleRow(String title) {
        int paddingLeft = AppUtils.dpToPx(this, 7);
        int paddingTop = AppUtils.dpToPx(this, 5);
        TableLayout table = AppUtils.newTableLayout(this);
        AppUtils.setHeight(table, TableLayout.LayoutParams.WRAP_CONTENT);
        TableRow row = FormBuilder.newRow(this);
        row.setBackgroundColor(AppUtils.primaryColor);
        table.addView(row);
        TextView titleText = ColorTheme.newLabel(this);
        titleText.setText(title);
        titleText.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        titleText.setTextColor(Color.WHITE);
        ColorTheme.setViewWeight(titleText);
        row.addView(titleText);
        ImageView cameraImg = ColorTheme.newImageButton(this, R.drawable.transparent_presset);
        cameraImg.setImageResource(R.drawable.ic_camera);
        cameraImg.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        row.addView(cameraImg);
        cameraImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBarcodeScan(orderDetailActivity.this);
            }
        });
        ImageView searchImg = ColorTheme.newImageButton(this, R.drawable.transparent_presset);
        searchImg.setImageResource(R.drawable.ic_search_white);
        searchImg.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        row.addView(searchImg);
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
        if (main.menuCountCheckEnabled) {
            row.addView(createAddButton(paddingLeft, paddingTop));
        }
        ImageView infoImg = ColorTheme.newImageButton(this, R.drawable.transparent_presset);
        infoImg.setImageResource(R.drawable.ic_info_outline_white);
        infoImg.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        row.addView(infoImg);
        infoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling info flips the stored flag and redraws the menu with mode 2.
                setShowInfo(orderDetailActivity.this, !getShowInfo(orderDetailActivity.this));
                updatePrintOptions(2);
            }
        });
        if (isWide) {
            final ImageView viewImg = ColorTheme.newImageButton(this, R.drawable.transparent_presset);
            viewImg.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
            row.addView(viewImg);
            viewImg.setImageResource(getMenuStyleIconId());
            viewImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Styles cycle between 2 and 3: 2 goes to 3, 3 goes to 2, and a style of 1
                    // becomes 2.
                    int nextStyle = getMenuStyle(orderDetailActivity.this) + 1;
                    int style = nextStyle > 3 ? 2 : nextStyle;
                    setMenuStyle(orderDetailActivity.this, style);
                    viewImg.setImageResource(getMenuStyleIconId());
                    updatePrintOptions(1);
                }
            });
            ImageView closeImg = ColorTheme.newImageButton(this, R.drawable.transparent_presset);
            closeImg.setImageResource(R.drawable.ic_close_white);
            closeImg.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
            row.addView(closeImg);
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDetailsExpanded(false);
                }
            });
        }
        return table;
    }

    /**
     * Stores the tick as rowSel "1" or "" and rebuilds selectedRows from every line's flag in
     * display order, then refreshes the menu items.
     */
    public final void updateRowSelection(Bundle line, CheckBox checkBox) {
        line.putString("rowSel", checkBox.isChecked() ? "1" : "");
        selectedRows = new ArrayList<>();
        DataRows rows = orderLines.getDataRows();
        if (rows != null) {
            for (Bundle d : (List<Bundle>) rows.getRows()) {
                if (d.getString("rowSel", "").equals("1")) {
                    selectedRows.add(d);
                }
            }
        }
        updateMenuVisibility();
    }

    /**
     * Builds the add button that opens the category list.
     */
    public final ImageView createAddButton(int paddingLeft, int paddingTop) {
        ImageView addImg = ColorTheme.newImageButton(this, R.drawable.transparent_presset);
        addImg.setImageResource(R.drawable.ic_add_white);
        addImg.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        return addImg;
    }

    /**
     * Recomputes line taxes without a discount, then picks the payment type. A stored default
     * above 0, or a single type, goes straight to the closing dialog, and having no types uses
     * "1". Otherwise a button list offers each type, multiple types ("m") or cancel.
     */
    public void showPaymentDialog() {
        DataRows rows = orderLines.getDataRows();
        if (rows != null && rows.size() != 0) {
            distributeDiscount(0.0, isPartialPayment() ? selectedRows : rows.getRows());
            String defPaymentType = getDefaultPaymentType(this);
            if (AppUtils.toInt(defPaymentType) > 0) {
                closeOrderWithPayment(defPaymentType);
                return;
            }
            List paymentTypes = ServerSync.cache().get("cafPaymentTypeList").getRows();
            if (paymentTypes.size() == 0) {
                closeOrderWithPayment("1");
                return;
            }
            if (paymentTypes.size() == 1) {
                closeOrderWithPayment(((Bundle) paymentTypes.get(0)).getString("rid", ""));
                return;
            }
            ScrollView form = new ScrollView(this);
            final AlertDialog dialog = new AlertDialog.Builder(this).setView(form).create();
            ViewGroup dialogView = AppUtils.newVerticalLayout(this);
            form.addView(dialogView);
            dialogView.addView(AppUtils.newDialogTitle(this, getString(R.string.total) + " : " + formatTotal(typeGrandTotal)));
            LinearLayout buttons = AppUtils.newVerticalLayout(this);
            buttons.addView(AppUtils.newSpacer(this));
            dialogView.addView(buttons);
            for (Bundle d : (List<Bundle>) paymentTypes) {
                final String paymentTypeRid = d.getString("rid", "");
                if (paymentTypeRid.equals("")) {
                    continue;
                }
                TextView button = createPaymentButton(buttons);
                button.setText(d.getString("ack"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!clickLock.tryLock()) {
                            return;
                        }
                        try {
                            closeOrderWithPayment(paymentTypeRid);
                            dialog.dismiss();
                        } catch (Exception e) {}
                        try {
                            if (clickLock.isHeldByCurrentThread()) {
                                clickLock.unlock();
                            }
                        } catch (Exception e) {}
                    }
                });
            }
            TextView multipleButton = createPaymentButton(buttons);
            multipleButton.setText(R.string.multiple_payment_types);
            multipleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickLock.tryLock()) {
                        return;
                    }
                    try {
                        closeOrderWithPayment("m");
                        dialog.dismiss();
                    } catch (Exception e) {}
                    try {
                        if (clickLock.isHeldByCurrentThread()) {
                            clickLock.unlock();
                        }
                    } catch (Exception e) {}
                }
            });
            TextView cancelButton = createPaymentButton(buttons);
            cancelButton.setText(R.string.cancel);
            cancelButton.setTextColor(Color.DKGRAY);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttons.addView(AppUtils.newSpacer(this));
            dialog.show();
            return;
        }
        Toast.makeText(this, R.string.you_must_add_something_to_the_order_from_the_menu, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Opens the line editor when the menu item's editOnAdd is "1".
     */
    public final void editOnAddIfNeeded(Bundle menuItem, Bundle lineItem) {
        if (menuItem.getString("editOnAdd", "0").equals("1")) {
            showLineEditDialog(lineItem);
        }
    }

    /**
     * Opens the menu category list through openDetailActivity with a fresh cafMenu record.
     */
    public final void showCategories() {
        RecordForm menuForm = ServerSync.entity("cafMenu");
        menuForm.newRecord(this);
        openDetailActivity("", menuForm.getEntityName(), -1);
    }

    /**
     * Splits a line in two: the entered piece becomes a copy and the original keeps the rest, so 5
     * split by 2 leaves 3 and adds 2. Both the piece and the remainder must be above 0. Both lines
     * are recalculated, and the copy is unsaved, with rid, time, tax, sira and discount reset.
     */
    public void showSplitLine(final Bundle selectedLine) {
        final RecordForm splitForm = OrderSchemas.splitLineForm(this);
        splitForm.setCurrent(selectedLine);
        ScrollView form = new ScrollView(this);
        ViewGroup dialogView = AppUtils.newVerticalLayout(this);
        form.addView(dialogView);
        dialogView.addView(AppUtils.newDialogTitle(this, selectedLine.getString("urun")));
        FormBuilder editView = buildFieldViews(splitForm.getColumns());
        editView.build();
        final ReportFilter quantityFV = editView.getField("miktar");
        quantityFV.setReadOnly(true);
        final double totalQuantity = AppUtils.toDouble(quantityFV.getValue());
        final ReportFilter newPieceFV = editView.getField("newPiece");
        newPieceFV.setOnChangeListener(new ReportFilter.OnChangeListener() {
            @Override
            public void onChanged(ReportFilter field) {
                double remaining = totalQuantity - AppUtils.toDouble(newPieceFV.getValue());
                quantityFV.setValue(AppUtils.toNumberString(remaining));
            }
        });
        dialogView.addView(editView.getView());
        dialogView.addView(AppUtils.newButtonBar(this, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.toDouble(newPieceFV.getValue()) <= 0.0) {
                    Toast.makeText(orderDetailActivity.this,
                            splitForm.field("newPiece").getTitle() + ",  " + getString(R.string.you_must_enter), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                if (AppUtils.toDouble(quantityFV.getValue()) <= 0.0) {
                    Toast.makeText(orderDetailActivity.this,
                            R.string.the_new_quantity_should_be_smaller_than_the_current_quantity,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                selectedLine.putString("miktar", quantityFV.getValue());
                recalcLine(selectedLine);
                Bundle newLine = new Bundle();
                List lines = orderLines.getDataRows().getRows();
                // The copy is inserted right after the original, so both stay together in display
                // and sira order.
                lines.add(lines.indexOf(selectedLine) + 1, newLine);
                orderLines.getFields();
                for (String key : selectedLine.keySet()) {
                    newLine.putString(key, selectedLine.getString(key, ""));
                }
                newLine.putString("rid", "");
                newLine.putString("iTime", "");
                newLine.putString("tax", "0");
                newLine.putString("sira", "0");
                newLine.putString("miktar", newPieceFV.getValue());
                newLine.putString("discount", "");
                recalcLine(newLine);
                dataChanged = Boolean.TRUE;
                refreshAll();
                splitDialog.dismiss();
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splitDialog.dismiss();
            }
        }));
        (splitDialog = new AlertDialog.Builder(this).setView(form).create()).show();
    }

    /**
     * Saved lines that have not changed since loading are skipped. A line is saved when it is
     * flagged "ch" or is new, or its order has no rid. It is also saved when there is no snapshot,
     * it is selected, it is missing from the snapshot, or any of the seven numeric columns differs
     * from the snapshot.
     */
    public final boolean shouldSaveLine(Bundle line) {
        if (!line.getString("ch", "").equals("1") && !orderData.getRid().equals("") && !orderLines.getRid().equals("")) {
            DataRows original = originalDetails;
            if (original != null && original.size() != 0 && !orderLines.get("rowSel").equals("1")) {
                Bundle originalLine = originalDetails.find("rid", orderLines.getRid());
                if (originalLine == null) {
                    return true;
                }
                String[] changedColumns = {"sira", "printedForKitchen", "durum", "taxTutar", "tax", "taxRate", "cost"};
                for (int i = 0; i < 7; i++) {
                    String column = changedColumns[i];
                    if (AppUtils.toDouble(orderLines.get(column)) != AppUtils.toDouble(originalLine.getString(column, ""))) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    public final VerticalView buildSaveAndPrintVerticalView() {
        orderTableActivity.buildPrintShareMenu(this, false, true);
        VerticalView printOptionView = new VerticalView(this, "orPrint");
        printOptionView.setValue(getSaveAndPrintFunction(this));
        printOptionView.label.setText(R.string.save_and_print);
        return printOptionView;
    }

    /**
     * Pairs print modes per slot: 2 and 3 give 1 ((2-2)/2 and (3-1)/2), 4 and 5 give 2, and 1
     * gives 0.
     */
    public static int getKitchenIndex() {
        int mode = orderDetailActivity.printMode;
        return (mode - (mode % 2 == 0 ? 2 : 1)) / 2;
    }

    public final void checkCurrentTableOrder() {
        checkTableOrder(tableOrder.getRid());
    }

    /**
     * Updates the link of the order's table from the old order reference to the new one.
     */
    public final void updateSipRid(String oldSipRid, String newSipRid) {
        updateTableOrder(orderData.get("cafMasalar_rid"), oldSipRid, newSipRid);
    }

    public final void submitOrderWithRid(String mode, String orderRid) {
        submitOrder(mode, orderRid, true);
    }

    public void onConvertNoCustomer() {
        selectCustomer();
    }

    public void refreshAll() {
        refreshView(false);
    }

    public final int getMenuStyleIconId() {
        int style = getMenuStyle(this);
        if (style == 1) {
            return R.drawable.ic_view_headline_white;
        }
        if (style == 2) {
            return R.drawable.ic_view_module_white;
        }
        return R.drawable.ic_view_list_white;
    }

    public final void scrollToBottom() {
        try {
            lineTable.scrollTo(0, 1000000);
        } catch (Exception e) {}
    }

    public void selectCustomer() {
        orderCustomerActivity.launchCustomerList(this, 4);
    }

    public final boolean needsPaymentPrompt(String mode) {
        return isPartialPaymentFlow(mode) || shouldShowCustomerPrompt(mode);
    }

    /**
     * True when some but not all lines are selected: 2 of 5 is partial, 5 of 5 is not.
     */
    public final boolean isPartialPayment() {
        List list = selectedRows;
        return list != null && list.size() > 0 && selectedRows.size() < orderLines.getDataRows().size();
    }

    /**
     * True only for a partial payment on a table order opened without an order rid extra.
     */
    public final boolean isPartialPaymentFlow(String mode) {
        return orderType == 1 && tableRid == 0 && mode.equals("order-partial-payment");
    }

    public final void setDurumEnabled(boolean enabled) {
        orderLines.field("durum").setEnabled(enabled);
    }

    public final void openNotesOrInfo(View view) {
        showNotesOrInfo(this, menuTable.getItem(view));
    }

    public final String formatTotal(int sumType) {
        return AppUtils.toAmountString(getAmount(sumType));
    }

    /**
     * Search list adapter showing the item name, a hidden barcode column and the price; the first
     * cell's text is replaced by OrderItemsLayout.prefixStockStatus for the row.
     */
    public class MenuSearchAdapter extends DataTableAdapter {
        public List cols;

        public MenuSearchAdapter(Context context, RecordForm menuForm) {
            super(context, menuForm);
            (cols = new ArrayList<>()).add(menuForm.column("ack"));
            cols.add(menuForm.column("barcode").setHidden(true));
            cols.add(menuForm.column("fiyat"));
            setCols(cols);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Bundle d = getData().getRow(position);
            TableRowView rowView = TableRowView.create(getContext(), d, cols, view);
            ((TextView) rowView.getRow().getChildAt(0)).setText(OrderItemsLayout.prefixStockStatus(d, d.getString("ack", "")));
            return rowView;
        }
    }

    /**
     * Receives the reason text entered in showCancelReasonDialog.
     */
    public interface ReasonCallback {
        void onReason(String reason);
    }
}
