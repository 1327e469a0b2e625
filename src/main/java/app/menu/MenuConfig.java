/*
 * Builds the small in-memory tables that the app uses for pick lists and menus, all created
 * through ServerSync's data store. Option builders make two-column rid/ack tables, either row by
 * row or by numbering labels from 1 through buildOptionList, and buildOptionsByName maps a table
 * name to its builder. Menu builders fill four-column img/ack/cls/prm tables named after a menu
 * id. addMainMenuItems fills "menu" with entries and submenu rows whose prm is a submenu id, and
 * addSubMenuItems fills that submenu's table later, on demand; both leave a table that already has
 * rows untouched. The rest composes localized help page addresses from a language list and
 * per-language anchors, falling back to English.
 */
package app.menu;

import android.content.Context;
import android.os.Bundle;

import biz.taldarel.caferestoran.R;
import biz.taldarel.caferestoran.canceledOrdersSummaryActivity;
import biz.taldarel.caferestoran.dayEndActivity;
import biz.taldarel.caferestoran.kitchenActivity;
import biz.taldarel.caferestoran.logsActivity;
import biz.taldarel.caferestoran.main;
import biz.taldarel.caferestoran.menuActivity;
import biz.taldarel.caferestoran.newListActivity;
import biz.taldarel.caferestoran.orderCustomerActivity;
import biz.taldarel.caferestoran.orderListActivity;
import biz.taldarel.caferestoran.orderTableActivity;
import biz.taldarel.caferestoran.printSettingsMainActivity;
import biz.taldarel.caferestoran.restaurantAccountActivity;
import biz.taldarel.caferestoran.settingsActivity;
import biz.taldarel.caferestoran.subMainMenuActivity;
import biz.taldarel.caferestoran.tablesActivity;

import app.entity.view.DataRows;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

import java.util.Arrays;

/**
 * Stateless holder of static builders. Every table it makes lives in ServerSync's shared data
 * store under a fixed name, so a later call can look the table up by that name, as priceTypeName
 * does.
 */
public abstract class MenuConfig {
    /**
     * Filter choices with zero-based rids typed out by hand: "0" is all orders, "1" is not closed
     * and "2" is closed. buildOptionList would number them from 1 instead, so keep the literal
     * rids if callers compare against these values.
     */
    public static DataRows buildAllCloseOpenOptions(Context context) {
        return ServerSync.getDataStore().newTable("local_all_close_open").setColumns(new String[]{"rid", "ack"}).addRow(new String[]{"0", context.getString(R.string.all)}).addRow(new String[]{"1", context.getString(R.string.not_closed)}).addRow(new String[]{"2", context.getString(R.string.closed_orders)});
    }

    /**
     * Two choices numbered by buildOptionList, so "1" is the default resource and "2" is the
     * alternative.
     */
    public static DataRows buildAutoCutCommandOptions(Context context) {
        return buildOptionList("local_autoCutCommands", new String[]{context.getString(R.string.default_resource), context.getString(R.string.alternative)});
    }

    /**
     * The labels are literal strings, not resources, so they are not translated; the rids come out
     * as "1" for Bitmap and "2" for Text.
     */
    public static DataRows buildDataFormatOptions(Context context) {
        return buildOptionList("local_dataFmt", new String[]{"Bitmap", "Text"});
    }

    /**
     * Needs no Context because nothing is localized. Each row's rid equals its label, "0" through
     * "4", so the selected value can be read straight back as a digit count.
     */
    public static DataRows buildDecimalLengthOptions() {
        return ServerSync.getDataStore().newTable("local_decimal_length").setColumns(new String[]{"rid", "ack"}).addRow(new String[]{"0", "0"}).addRow(new String[]{"1", "1"}).addRow(new String[]{"2", "2"}).addRow(new String[]{"3", "3"}).addRow(new String[]{"4", "4"});
    }

    /**
     * Filter with zero-based rids: "0" all, "1" delivered, "2" not delivered.
     */
    public static DataRows buildDeliveryStatusOptions(Context context) {
        return ServerSync.getDataStore().newTable("local_delivery_status").setColumns(new String[]{"rid", "ack"}).addRow(new String[]{"0", context.getString(R.string.all)}).addRow(new String[]{"1", context.getString(R.string.delivered)}).addRow(new String[]{"2", context.getString(R.string.not_delivered)});
    }

    /**
     * Two-state choice with "0" for active and "1" for inactive. The mapping is the reverse of a
     * boolean-as-digit reading, so check it before testing the rid as true or false.
     */
    public static DataRows buildDrmOptions(Context context) {
        return ServerSync.getDataStore().newTable("local_drm").setColumns(new String[]{"rid", "ack"}).addRow(new String[]{"0", context.getString(R.string.active)}).addRow(new String[]{"1", context.getString(R.string.inactive)});
    }

    /**
     * buildOptionList gives "1" to new lines only and "2" to always all lines.
     */
    public static DataRows buildKitchenNewAllOptions(Context context) {
        return buildOptionList("local_kitchenNewAll", new String[]{context.getString(R.string.new_lines_only), context.getString(R.string.always_all_lines)});
    }

    /**
     * Built by hand but starts at "1", which matches buildOptionList numbering: "1" is the default
     * order and "2" is by category.
     */
    public static DataRows buildKitchenSortOptions(Context context) {
        return ServerSync.getDataStore().newTable("local_kitchen_sort").setColumns(new String[]{"rid", "ack"}).addRow(new String[]{"1", context.getString(R.string.default_resource)}).addRow(new String[]{"2", context.getString(R.string.category)});
    }

    /**
     * Three types numbered 1 to 3. The second label gets a literal "(%)" appended to the
     * translated service text.
     */
    public static DataRows buildMiTypeOptions(Context context) {
        return buildOptionList("local_miType", new String[]{context.getString(R.string.menu_item), context.getString(R.string.service) + "(%)", context.getString(R.string.separator)});
    }

    /**
     * The labels are fixed strings and are not looked up in resources; buildOptionList numbers
     * them "1", "2" and "3" in the order given.
     */
    public static DataRows buildPrintTypeOptions(Context context) {
        return buildOptionList("local_prType", new String[]{"Cloud print", "Bluetooth", "Wifi/Network"});
    }

    /**
     * priceTypeName later reads this table back by name, so it must be built before that lookup
     * can find a label.
     */
    public static DataRows buildPriceTypeOptions(Context context) {
        return buildOptionList("local_typeOfPrice", new String[]{context.getString(R.string.price_including_tax), context.getString(R.string.price_excluding_tax)});
    }

    /**
     * The rids are not sequential: "1" prints and "2" shares, while "21", "22" and "23" are share
     * variants. The rows are added in the order 23, 22, 21, so the list order and the rid order
     * differ. Each variant label is the share text, a line break, then the channel and format.
     */
    public static DataRows buildPrintShareOptions(Context context) {
        return ServerSync.getDataStore().newTable("local_print_share").setColumns(new String[]{"rid", "ack"}).addRow(new String[]{"1", context.getString(R.string.print_for_customer)}).addRow(new String[]{"2", context.getString(R.string.share_for_customer)}).addRow(new String[]{"23", context.getString(R.string.share_for_customer) + "\nSMS - TEXT"}).addRow(new String[]{"22", context.getString(R.string.share_for_customer) + "\nWhatsapp - TEXT"}).addRow(new String[]{"21", context.getString(R.string.share_for_customer) + "\nWhatsapp - PDF"});
    }

    /**
     * Rid "1" stands for a literal comma plus space and rid "2" for the translated new-line label,
     * so a caller maps the rid to the actual separator itself.
     */
    public static DataRows buildSeparatorOptions(Context context) {
        return buildOptionList("local_separatorORD", new String[]{", ", context.getString(R.string.new_line)});
    }

    /**
     * Four status codes, "0" to "3". Each label is KitchenReports' icon for that code, a space,
     * then its text, so the labels follow whatever those two helpers return.
     */
    public static DataRows buildCafStatusOptions(Context context) {
        return ServerSync.getDataStore().newTable("local_cafStatuses").setColumns(new String[]{"rid", "ack"}).addRow(new String[]{"0", KitchenReports.statusIcon("0") + " " + KitchenReports.statusText(context, "0")}).addRow(new String[]{"1", KitchenReports.statusIcon("1") + " " + KitchenReports.statusText(context, "1")}).addRow(new String[]{"2", KitchenReports.statusIcon("2") + " " + KitchenReports.statusText(context, "2")}).addRow(new String[]{"3", KitchenReports.statusIcon("3") + " " + KitchenReports.statusText(context, "3")});
    }

    /**
     * Each case string equals the table name that its builder creates, so the result is stored
     * under the same name that was asked for. An unknown name returns null and creates nothing, so
     * callers must handle null.
     */
    public static DataRows buildOptionsByName(Context context, String name) {
        switch (name) {
            case "local_dataFmt":
                return buildDataFormatOptions(context);
            case "local_print_share":
                return buildPrintShareOptions(context);
            case "local_miType":
                return buildMiTypeOptions(context);
            case "local_kitchenNewAll":
                return buildKitchenNewAllOptions(context);
            case "local_prType":
                return buildPrintTypeOptions(context);
            case "local_drm":
                return buildDrmOptions(context);
            case "local_decimal_length":
                return buildDecimalLengthOptions();
            case "local_autoCutCommands":
                return buildAutoCutCommandOptions(context);
            case "local_delivery_status":
                return buildDeliveryStatusOptions(context);
            case "local_kitchen_sort":
                return buildKitchenSortOptions(context);
            case "local_cafStatuses":
                return buildCafStatusOptions(context);
            case "local_all_close_open":
                return buildAllCloseOpenOptions(context);
            case "local_separatorORD":
                return buildSeparatorOptions(context);
            case "local_table_order_sira":
                return buildTableOrderOptions(context);
            case "local_typeOfPrice":
                return buildPriceTypeOptions(context);
            default:
                return null;
        }
    }

    /**
     * Here the rid holds an ordering list over the columns of aliases c and a, not a number, so
     * the selected value is the sort expression itself. Two variants put emptyFull first,
     * descending or ascending, ahead of the default keys.
     */
    public static DataRows buildTableOrderOptions(Context context) {
        return ServerSync.getDataStore().newTable("local_table_order_sira").setColumns(new String[]{"rid", "ack"}).addRow(new String[]{"c.sira, c.ack, a.sira, a.ack", context.getString(R.string.default_resource)}).addRow(new String[]{"emptyFull desc, c.sira, c.ack, a.sira, a.ack", context.getString(R.string.show_open_tables_before)}).addRow(new String[]{"emptyFull, c.sira, c.ack, a.sira, a.ack", context.getString(R.string.show_empty_tables_before)});
    }

    /**
     * These rows are appended to the table named by mid. This builder does not check hasItems
     * itself; addSubMenuItems does that before calling it.
     */
    public static void addCustomerMenuItems(Context context, String mid) {
        DataRows items = loadOptions(mid);
        addMenuItem(context, main.canCustomers, items, R.drawable.ic_library_books_black, newListActivity.class.getName(), "masCustomers");
        addMenuItem(context, main.canCustomerReport, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafCustomerReport");
        addMenuItem(context, main.canBestCustomers, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafBestCustomers");
    }

    /**
     * Ten entries, each gated by its own flag in main. The same ten flags are ORed in
     * addMainMenuItems to decide whether the expenses submenu row exists at all.
     */
    public static void addExpenseMenuItems(Context context, String mid) {
        DataRows items = loadOptions(mid);
        addMenuItem(context, main.canExpenses, items, R.drawable.ic_library_books_black, newListActivity.class.getName(), "cafExpensesAnd");
        addMenuItem(context, main.canExpenseTypes, items, R.drawable.ic_library_books_black, newListActivity.class.getName(), "cafExpenseTypes");
        addMenuItem(context, main.canSuppliers, items, R.drawable.ic_library_books_black, newListActivity.class.getName(), "masSuppliers");
        addMenuItem(context, main.canExpensesReport, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafExpensesReport");
        addMenuItem(context, main.canExpensesDaily, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafExpensesDaily");
        addMenuItem(context, main.canExpensesWeekly, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafExpensesWeekly");
        addMenuItem(context, main.canExpensesMonthly, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafExpensesMonthly");
        addMenuItem(context, main.canExpensesYearly, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafExpensesYearly");
        addMenuItem(context, main.monthlyExpensesTaxReportAllowed, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafExpensesMonthlyTax");
        addMenuItem(context, main.yearlyExpensesTaxReportAllowed, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafExpensesYearlyTax");
    }

    /**
     * Takes a BaseActivity because it needs getLanguage. These rows carry only img, title and cls,
     * with no prm. The cls holds a web address or a value that starts with "*" instead of an
     * activity class name.
     */
    public static void addHelpMenuItems(BaseActivity activity, String mid) {
        String language = activity.getLanguage();
        DataRows items = loadOptions(mid);
        // getLanguagePathPrefix yields "xx/" for one of the eleven supported languages and an
        // empty string otherwise. An unsupported language therefore lands on the FAQ root rather
        // than on a missing page. The other rows below append the raw language code.
        items.addRow(new String[]{"2131230917", activity.getString(R.string.frequently_asked_questions), "https://vendor.example/restaurant-faq/" + getLanguagePathPrefix(language)});
        items.addRow(new String[]{"2131230975", "Youtube", getYoutubePlaylistUrl(activity)});
        // The in-app purchases row appears only when a login is remembered; the rows after it are
        // added unconditionally.
        if (ServerSync.getRememberLogin()) {
            items.addRow(new String[]{"2131230919", activity.getString(R.string.in_app_purchases), "https://vendor.example/help/in-app/" + language + "/"});
        }
        items.addRow(new String[]{"2131230919", activity.getString(R.string.privacy_policy), "https://vendor.example/help/privacy/" + language + "/"});
        items.addRow(new String[]{"2131230919", activity.getString(R.string.terms_of_use), "https://vendor.example/help/terms-of-use/" + language + "/"});
        items.addRow(new String[]{"2131230919", activity.getString(R.string.website), "https://vendor.example/" + language + "/"});
        // The "*" prefix marks this row as an action rather than a page address or class name.
        items.addRow(new String[]{"2131230913", activity.getString(R.string.write_to_us), "*callFeedback"});
    }

    /**
     * The cafMenu entry here uses the same flag and target as the one in addMenuSectionItems, so
     * with that flag set the entry appears in both sections.
     */
    public static void addInventoryMenuItems(Context context, String mid) {
        DataRows items = loadOptions(mid);
        addMenuItem(context, main.canInventory, items, R.drawable.ic_library_books_black, newListActivity.class.getName(), "cafInventoryAnd");
        addMenuItem(context, main.menuCountCheckEnabled, items, R.drawable.ic_library_books_black, menuActivity.class.getName(), "cafMenu");
        addMenuItem(context, main.canInventoryTransactions, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafInventoryTransactions");
        addMenuItem(context, main.canProductReport, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafProductReport");
        addMenuItem(context, main.canInventoryRemaining, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafInventoryRemaining");
        // The remaining-stock report and the warning report share one flag, so they are always
        // shown or hidden together.
        addMenuItem(context, main.canInventoryRemaining, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafInventoryWarning");
    }

    /**
     * The three invoice lists get titles that differ only by the numeric suffix that
     * getMenuItemTitle appends.
     */
    public static void addInvoiceMenuItems(Context context, String mid) {
        DataRows items = loadOptions(mid);
        addMenuItem(context, main.invoiceListEnabled, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafInvoiceList1");
        addMenuItem(context, main.invoiceListDetailedEnabled, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafInvoiceList2");
        addMenuItem(context, main.canInvoiceList3, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafInvoiceList3");
    }

    /**
     * Three entries open orderListActivity, while the to-be-delivered list opens the generic list
     * screen instead.
     */
    public static void addOrderListMenuItems(Context context, String mid) {
        DataRows items = loadOptions(mid);
        addMenuItem(context, main.orderListEnabled, items, R.drawable.ic_list_black, orderListActivity.class.getName(), "cafOrderList");
        addMenuItem(context, main.showClosedOrders, items, R.drawable.ic_list_black, orderListActivity.class.getName(), "cafClosedOrders");
        addMenuItem(context, main.canOrdersToBeDelivered, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafOrdersToBeDelivered");
        addMenuItem(context, main.canCanceledOrders, items, R.drawable.ic_list_black, orderListActivity.class.getName(), "cafCanceledOrders");
        // The summary is gated on a remembered login rather than on a permission flag in main.
        addMenuItem(context, ServerSync.getRememberLogin(), items, R.drawable.ic_list_black, canceledOrdersSummaryActivity.class.getName(), "cafCanceledOrdersSummary");
    }

    /**
     * Builds the top-level "menu" table once. Entries are appended in the order written here,
     * which fixes their order in the table. Rows whose prm starts with "m" point at
     * subMainMenuActivity, and their prm is the submenu id that addSubMenuItems expects.
     */
    public static void addMainMenuItems(Context context) {
        int i;
        // A table that already has rows is kept as is, so flags changed after the first build do
        // not take effect until that table is emptied.
        if (!hasItems("menu")) {
            DataRows items = loadOptions("menu");
            // The tables entry appears when any one of the five table actions is allowed, and the
            // customer entry below follows the same pattern with four flags.
            addMenuItem(context, main.tableModify || main.tableEdit || main.changeTableEnabled || main.tablePay || main.tableCancelOrder, items, R.drawable.ic_restaurant, orderTableActivity.class.getName(), "cafOrderTables");
            addMenuItem(context, main.customerModify || main.customerEdit || main.customerPay || main.customerCancelOrder, items, R.drawable.ic_restaurant, orderCustomerActivity.class.getName(), "cafOrderCustomer");
            // one entry per kitchen the user may open; kitchen keys are 1-based
            int index = 0;
            // Reads the array again on every pass, so the bound always matches the current
            // main.kitchenAllowed. An empty array adds no kitchen rows.
            while (true) {
                boolean[] kitchens = main.kitchenAllowed;
                if (index >= kitchens.length) {
                    break;
                }
                int kitchenNumber = index + 1;
                // Kitchen n, counted from 1, is shown only if its allowed flag is set and
                // PrinterSettings allows print id n+1. For example, index 0 gives key
                // "cafKitchen1" and checks id "2". Icon 0 leaves the img column empty.
                addMenuItem(context, kitchens[index] && PrinterSettings.isPrintAllowed("" + (index + 2)), items, 0, kitchenActivity.class.getName(), "cafKitchen" + kitchenNumber);
                index = kitchenNumber;
            }
            // i holds the icon resource for the two day-end entries further down and is set to the
            // same list icon on both branches.
            if (main.menuCountCheckEnabled || main.canCategories || main.canReadyDescriptions) {
                i = R.drawable.ic_list_black;
                // getMenuItemTitle has no case for "mMenu", "mSettings", "mOrderList" or
                // "mInvoiceList", so it would return the raw key. These rows therefore take their
                // titles straight from string resources and are added with addRow.
                items.addRow(new String[]{"2131230972", context.getString(R.string.menu), subMainMenuActivity.class.getName(), "mMenu"});
            } else {
                i = R.drawable.ic_list_black;
            }
            // Each submenu row is added only when the matching section builder in addSubMenuItems
            // would have at least one entry to show. Keep these conditions in step with the flags
            // each section checks.
            if (ServerSync.getRememberLogin() || main.canPrintSettings) {
                items.addRow(new String[]{"2131230961", context.getString(R.string.settings), subMainMenuActivity.class.getName(), "mSettings"});
            }
            // Account entry shown only with a remembered login. Its icon resource differs from the
            // other entries.
            addMenuItem(context, ServerSync.getRememberLogin(), items, R.drawable.ic_baseline_account_circle_white, restaurantAccountActivity.class.getName(), "masInApp");
            // Day-end report and summary of the day both open dayEndActivity and are told apart
            // only by prm.
            addMenuItem(context, main.dayEndReportAllowed, items, i, dayEndActivity.class.getName(), "cafDayEndReport");
            addMenuItem(context, main.summaryOfTheDayAllowed, items, i, dayEndActivity.class.getName(), "cafSummaryOfTheDay");
            if (ServerSync.getRememberLogin() || main.orderListEnabled || main.showClosedOrders || main.canCanceledOrders || main.canOrdersToBeDelivered) {
                items.addRow(new String[]{"2131230972", context.getString(R.string.order_list), subMainMenuActivity.class.getName(), "mOrderList"});
            }
            if (main.invoiceListEnabled || main.invoiceListDetailedEnabled || main.canInvoiceList3) {
                items.addRow(new String[]{"2131230972", context.getString(R.string.invoice_list), subMainMenuActivity.class.getName(), "mInvoiceList"});
            }
            // Shows the reports submenu when any one of the report flags that addReportMenuItems
            // checks is set.
            addMenuItem(context, main.bestProfitsAllowed || main.canBestSellersQuantity || main.bestSellersAmountEnabled || main.canOrderDailySimple || main.canOrderDaily || main.canOrderWeekly || main.monthlySalesReportEnabled || main.yearlySalesReportEnabled || main.canHourlySalesReport || main.canDaysOfWeekSalesReport || main.canDailySalesAndExpenses || main.canWeeklySalesAndExpenses || main.canMonthlySalesAndExpenses || main.canYearlySalesAndExpenses || main.canUsersSalesReport || main.canFloorsAndTablesReport || main.canCustomerReport || main.canBestCustomers || main.categorySalesReportEnabled || main.canDeviceReport || main.canUserPaymentTypeReport || main.canDeliveryPaymentTypeReport || main.canDailyDiscountReport || main.canMonthlyDiscountReport || main.canDailyTaxReport || main.canMonthlyTaxReport || main.canYearlyTaxReport || main.paymentTypeReportEnabled, items, R.drawable.ic_report_black, subMainMenuActivity.class.getName(), "mReports");
            addMenuItem(context, main.canCustomers || main.canCustomerReport || main.canBestCustomers, items, R.drawable.ic_view_module_black, subMainMenuActivity.class.getName(), "mCustomer");
            addMenuItem(context, main.canExpenses || main.canExpenseTypes || main.canSuppliers || main.canExpensesReport || main.canExpensesDaily || main.canExpensesWeekly || main.canExpensesMonthly || main.canExpensesYearly || main.monthlyExpensesTaxReportAllowed || main.yearlyExpensesTaxReportAllowed, items, R.drawable.ic_view_module_black, subMainMenuActivity.class.getName(), "mExpenses");
            addMenuItem(context, main.canInventory || main.canInventoryTransactions || main.canInventoryRemaining || main.canProductReport, items, R.drawable.ic_view_module_black, subMainMenuActivity.class.getName(), "mInventory");
            addMenuItem(context, main.canDeliveryPersons || main.canPaymentTypes || main.canTables || main.canFloors, items, R.drawable.ic_view_module_black, subMainMenuActivity.class.getName(), "mOther");
            // Help is always listed because its section adds rows that need no permission.
            addMenuItem(context, true, items, R.drawable.ic_help_black, subMainMenuActivity.class.getName(), "mHelp");
            // Management is shown only with a remembered login, and its section then adds all
            // three of its entries without further checks.
            addMenuItem(context, ServerSync.getRememberLogin(), items, R.drawable.ic_accounts_black, subMainMenuActivity.class.getName(), "mManagement");
        }
    }

    /**
     * Fills the submenu table named mid the first time it is opened. The eleven case keys match
     * the prm values that addMainMenuItems writes.
     */
    public static void addSubMenuItems(BaseActivity activity, String mid) {
        // Once the table has rows, later calls return at once, so the section builders never
        // append duplicate rows through this path.
        if (!hasItems(mid)) {
            switch (mid) {
                case "mExpenses":
                    addExpenseMenuItems(activity, mid);
                    return;
                case "mOther":
                    addOtherMenuItems(activity, mid);
                    return;
                case "mReports":
                    addReportMenuItems(activity, mid);
                    return;
                case "mInventory":
                    addInventoryMenuItems(activity, mid);
                    return;
                case "mHelp":
                    addHelpMenuItems(activity, mid);
                    return;
                case "mMenu":
                    addMenuSectionItems(activity, mid);
                    return;
                case "mCustomer":
                    addCustomerMenuItems(activity, mid);
                    return;
                case "mOrderList":
                    addOrderListMenuItems(activity, mid);
                    return;
                case "mManagement":
                    addManagementMenuItems(activity, mid);
                    return;
                case "mInvoiceList":
                    addInvoiceMenuItems(activity, mid);
                    return;
                case "mSettings":
                    addSettingsMenuItems(activity, mid);
                    return;
                // An unrecognized id adds nothing and leaves the table as it was.
                default:
                    return;
            }
        }
    }

    /**
     * Uses the same three flags that addMainMenuItems ORs to decide whether to add the "mMenu"
     * row.
     */
    public static void addMenuSectionItems(Context context, String mid) {
        DataRows items = loadOptions(mid);
        addMenuItem(context, main.menuCountCheckEnabled, items, R.drawable.ic_library_books_black, menuActivity.class.getName(), "cafMenu");
        addMenuItem(context, main.canCategories, items, R.drawable.ic_library_books_black, newListActivity.class.getName(), "cafCategories");
        addMenuItem(context, main.canReadyDescriptions, items, R.drawable.ic_library_books_black, newListActivity.class.getName(), "cafReadyDesc");
    }

    /**
     * The web application row here carries only three values and a "*" marker in cls, like the
     * help rows.
     */
    public static void addOtherMenuItems(Context context, String mid) {
        DataRows items = loadOptions(mid);
        addMenuItem(context, main.canDeliveryPersons, items, R.drawable.ic_library_books_black, newListActivity.class.getName(), "masDeliveryPersons");
        addMenuItem(context, main.canPaymentTypes, items, R.drawable.ic_library_books_black, newListActivity.class.getName(), "cafPaymentTypes");
        addMenuItem(context, main.canTables, items, R.drawable.ic_library_books_black, tablesActivity.class.getName(), "cafTablesAnd");
        addMenuItem(context, main.canFloors, items, R.drawable.ic_library_books_black, newListActivity.class.getName(), "cafFloors");
        if (ServerSync.getRememberLogin()) {
            items.addRow(new String[]{"2131230972", context.getString(R.string.web_application), "*webApp"});
        }
    }

    /**
     * Core row adder: when canShow is false, nothing is written. Otherwise it writes img as the
     * decimal resource id, or an empty string when res is 0, then the title from
     * getMenuItemTitle(prm), the target class and prm. For example, res 0 with prm "cafKitchen2"
     * yields an empty img and the kitchen label.
     */
    public static void addMenuItem(Context context, boolean canShow, DataRows items, int res, String cls, String prm) {
        if (canShow) {
            items.addRow(new String[]{res != 0 ? "" + res : "", getMenuItemTitle(context, prm), cls, prm});
        }
    }

    /**
     * Report entries appear in the order written, with one flag per entry. A remembered login also
     * adds the web application action row at the end.
     */
    public static void addReportMenuItems(Context context, String mid) {
        DataRows items = loadOptions(mid);
        // Stores a help page address on the table itself rather than as a row. getHelpLink casts
        // the context to BaseActivity, so this builder needs a BaseActivity context.
        items.putString("helpLink", getHelpLink(context));
        addMenuItem(context, main.bestProfitsAllowed, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafBestProfits");
        addMenuItem(context, main.bestSellersAmountEnabled, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafBestSellersAmount");
        addMenuItem(context, main.canBestSellersQuantity, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafBestSellersQuantity");
        addMenuItem(context, main.canOrderDailySimple, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafOrderDailySimple");
        addMenuItem(context, main.canOrderDaily, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafOrderDaily");
        addMenuItem(context, main.canOrderWeekly, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafOrderWeekly");
        addMenuItem(context, main.monthlySalesReportEnabled, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafOrderMonthly");
        addMenuItem(context, main.yearlySalesReportEnabled, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafOrderYearly");
        addMenuItem(context, main.canHourlySalesReport, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafHourlySalesReport");
        addMenuItem(context, main.canDaysOfWeekSalesReport, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafDaysOfWeekSalesReport");
        addMenuItem(context, main.canDailySalesAndExpenses, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafDailySalesAndExpensesReport");
        addMenuItem(context, main.canWeeklySalesAndExpenses, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafWeeklySalesAndExpensesReport");
        addMenuItem(context, main.canMonthlySalesAndExpenses, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafMonthlySalesAndExpensesReport");
        addMenuItem(context, main.canYearlySalesAndExpenses, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafYearlySalesAndExpensesReport");
        addMenuItem(context, main.paymentTypeReportEnabled, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafOrderRepPT");
        addMenuItem(context, main.categorySalesReportEnabled, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafCategorySalesReport");
        addMenuItem(context, main.canUsersSalesReport, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafUsersSalesReport");
        addMenuItem(context, main.canDeviceReport, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafOrderDevice");
        addMenuItem(context, main.canFloorsAndTablesReport, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafOrderRepFloorsAndTables");
        addMenuItem(context, main.canCustomerReport, items, R.drawable.ic_list_black, newListActivity.class.getName(), "cafCustomerReport");
        addMenuItem(context, main.canBestCustomers, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafBestCustomers");
        addMenuItem(context, main.canUserPaymentTypeReport, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafOrderRepUsrPT");
        addMenuItem(context, main.canDeliveryPaymentTypeReport, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafOrderRepDelPT");
        addMenuItem(context, main.canDailyDiscountReport, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafDailyDiscountReport");
        addMenuItem(context, main.canMonthlyDiscountReport, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafMonthlyDiscountReport");
        addMenuItem(context, main.canDailyTaxReport, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafDailyTaxReport");
        addMenuItem(context, main.canMonthlyTaxReport, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafMonthlyTaxReport");
        addMenuItem(context, main.canYearlyTaxReport, items, R.drawable.ic_report_black, newListActivity.class.getName(), "cafYearlyTaxReport");
        if (ServerSync.getRememberLogin()) {
            items.addRow(new String[]{"2131230972", context.getString(R.string.web_application), "*webApp"});
        }
    }

    // true when the menu table already exists and holds rows
    public static boolean hasItems(String mid) {
        // A name that was never created comes back as null and is treated the same as an empty
        // table.
        DataRows rows = ServerSync.getDataStore().getTable(mid);
        if (rows == null || rows.getRowCount() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Two settings screens: order settings need a remembered login, while print settings need
     * canPrintSettings. These match the condition used for the "mSettings" row.
     */
    public static void addSettingsMenuItems(Context context, String mid) {
        DataRows items = loadOptions(mid);
        addMenuItem(context, ServerSync.getRememberLogin(), items, R.drawable.ic_settings_black, settingsActivity.class.getName(), "cafSettings");
        addMenuItem(context, main.canPrintSettings, items, R.drawable.ic_settings_black, printSettingsMainActivity.class.getName(), "cafPrint");
    }

    /**
     * Creates the named rid/ack table and numbers the labels from 1 in array order. For example,
     * {"Bitmap", "Text"} gives rows ("1", "Bitmap") and ("2", "Text"). An empty array gives a
     * table with columns but no rows.
     */
    public static DataRows buildOptionList(String table, String[] labels) {
        DataRows rows = ServerSync.getDataStore().newTable(table).setColumns(new String[]{"rid", "ack"});
        // number is computed once and used both as the rid and as the next index, so rid always
        // equals index + 1.
        int i = 0;
        while (i < labels.length) {
            int number = i + 1;
            rows.addRow(new String[]{"" + number, labels[i]});
            i = number;
        }
        return rows;
    }

    /**
     * All three entries are unconditional; access to this section is decided by the "mManagement"
     * row in the main menu.
     */
    public static void addManagementMenuItems(Context context, String mid) {
        DataRows items = loadOptions(mid);
        addMenuItem(context, true, items, R.drawable.ic_library_books_black, logsActivity.class.getName(), "masLogs");
        addMenuItem(context, true, items, R.drawable.ic_library_books_black, newListActivity.class.getName(), "cafUserPos");
        addMenuItem(context, true, items, R.drawable.ic_accounts_black, newListActivity.class.getName(), "masUsers");
    }

    // falls back to the English page when the language has no translated anchor
    public static String buildHelpUrl(BaseActivity activity, String[] languages, String[] fragments) {
        // languages and fragments are parallel arrays: the position of the language in languages
        // selects the anchor at the same position. fragments must be at least as long as
        // languages.
        StringBuilder url = new StringBuilder("https://vendor.example/restaurant-faq/");
        String language = activity.getLanguage();
        // Arrays.asList(...).indexOf compares with equals and handles null, so a null language
        // simply takes the fallback branch. For example, "de" gives index 3, producing "de/" plus
        // fragments[3], which is "#q315" for topic one.
        int index = Arrays.asList(languages).indexOf(language);
        if (index > -1) {
            url.append(language);
            url.append("/");
            url.append(fragments[index]);
        } else {
            url.append("en/");
            url.append(fragments[0]);
        }
        return url.toString();
    }

    /**
     * Each topic getter passes the same eleven-language list with its own anchors. Some go through
     * buildHelpUrl directly with a BaseActivity, others through getHelpUrlForContext with a
     * Context.
     */
    public static String getFaqUrlTopicOne(BaseActivity activity) {
        return buildHelpUrl(activity, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q71", "#q72", "#q73", "#q315", "#q372", "#q429", "#q258", "#q486", "#q201", "#q574", "#q634"});
    }

    public static String getFaqUrlTopicTwo(BaseActivity activity) {
        return buildHelpUrl(activity, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q167", "#q168", "#q169", "#q336", "#q393", "#q449", "#q279", "#q507", "#q222", "#q596", "#q656"});
    }

    public static String getFaqUrlTopicThree(BaseActivity activity) {
        return buildHelpUrl(activity, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q86", "#q87", "#q88", "#q285", "#q342", "#q399", "#q228", "#q456", "#q171", "#q542", "#q602"});
    }

    /**
     * Goes through getHelpUrlForContext, so the Context passed must actually be a BaseActivity.
     */
    public static String getHelpTopicFour(Context context) {
        return getHelpUrlForContext(context, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q13", "#q14", "#q15", "#q289", "#q346", "#q403", "#q232", "#q460", "#q175", "#q546", "#q606"});
    }

    public static String getHelpTopicFive(Context context) {
        return getHelpUrlForContext(context, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q113", "#q114", "#q115", "#q317", "#q374", "#q431", "#q260", "#q488", "#q203", "#q576", "#q636"});
    }

    public static String getHelpTopicSix(Context context) {
        return getHelpUrlForContext(context, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q83", "#q84", "#q85", "#q306", "#q363", "#q420", "#q249", "#q477", "#q192", "#q565", "#q625"});
    }

    public static String getHelpTopicSeven(Context context) {
        return getHelpUrlForContext(context, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q522", "#q523", "#q528", "#q521", "#q524", "#q525", "#q526", "#q527", "#q529", "#q582", "#q642"});
    }

    public static String getHelpTopicEight(Context context) {
        return getHelpUrlForContext(context, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q23", "#q24", "#q25", "#q300", "#q357", "#q414", "#q243", "#q471", "#q186", "#q559", "#q619"});
    }

    public static String getHelpTopicNine(BaseActivity activity) {
        return buildHelpUrl(activity, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q77", "#q78", "#q79", "#q316", "#q373", "#q430", "#q259", "#q487", "#q202", "#q575", "#q635"});
    }

    public static String getHelpTopicTen(BaseActivity activity) {
        return buildHelpUrl(activity, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q134", "#q136", "#q135", "#q320", "#q377", "#q434", "#q263", "#q491", "#q206", "#q579", "#q639"});
    }

    public static String getHelpTopicEleven(Context context) {
        return getHelpUrlForContext(context, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q513", "#q514", "#q519", "#q512", "#q515", "#q516", "#q517", "#q518", "#q520", "#q548", "#q608"});
    }

    /**
     * The help address that addReportMenuItems stores on the reports table under "helpLink".
     */
    public static String getHelpLink(Context context) {
        return getHelpUrlForContext(context, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q98", "#q99", "#q100", "#q322", "#q379", "#q436", "#q265", "#q493", "#q208", "#q581", "#q641"});
    }

    /**
     * Despite its name, it returns a localized help page address like the topic getters, built
     * with its own anchor list.
     */
    public static String specialTaxRateAction(Context context) {
        return getHelpUrlForContext(context, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q533", "#q534", "#q539", "#q532", "#q535", "#q536", "#q537", "#q538", "#q540", "#q556", "#q616"});
    }

    public static String getHelpTopicFourteen(Context context) {
        return getHelpUrlForContext(context, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q44", "#q45", "#q46", "#q310", "#q367", "#q424", "#q253", "#q481", "#q196", "#q569", "#q629"});
    }

    public static String getHelpTopicFifteen(Context context) {
        return getHelpUrlForContext(context, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q7", "#q8", "#q9", "#q286", "#q343", "#q400", "#q229", "#q457", "#q172", "#q543", "#q603"});
    }

    /**
     * Also returns a help page address, built from its own anchors, rather than a prefix value.
     */
    public static String orderPrefix(Context context) {
        return getHelpUrlForContext(context, new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}, new String[]{"#q149", "#q150", "#q151", "#q331", "#q388", "#q444", "#q274", "#q502", "#q217", "#q591", "#q651"});
    }

    /**
     * Accepts the same eleven language codes as the help getters. A supported code comes back with
     * a trailing slash and anything else gives an empty string, so the result can be appended
     * directly to the path.
     */
    public static String getLanguagePathPrefix(String language) {
        if (Arrays.asList(new String[]{"en", "es", "tr", "de", "fr", "in", "it", "pt", "el", "nl", "ms"}).indexOf(language) > -1) {
            return language + "/";
        }
        return "";
    }

    /**
     * Looks up the label whose rid equals selectedValue in the "local_typeOfPrice" table. For
     * example, "2" gives the price-excluding-tax text once buildPriceTypeOptions has run.
     */
    public static String priceTypeName(Context context, String selectedValue) {
        try {
            // Takes the first matching row. If the table is missing or no row matches, the
            // exception is caught below.
            return ((Bundle) ServerSync.getDataStore().getTable("local_typeOfPrice").findRows("rid", selectedValue).get(0)).getString("ack", "");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Creates the table named mid with the four menu columns and returns what the store then holds
     * under that name. The column order img, ack, cls, prm is the order that every addRow call in
     * this class assumes.
     */
    public static DataRows loadOptions(String mid) {
        ServerSync.getDataStore().newTable(mid).setColumns(new String[]{"img", "ack", "cls", "prm"});
        return ServerSync.getDataStore().getTable(mid);
    }

    /**
     * Picks a playlist for Turkish or Spanish and a default one for every other language. The
     * language must not be null, because equals is called on it.
     */
    public static String getYoutubePlaylistUrl(BaseActivity activity) {
        String language = activity.getLanguage();
        if (language.equals("tr")) {
            return "https://www.youtube.com/playlist?list=PLAYLIST_ID_TR";
        }
        if (language.equals("es")) {
            return "https://www.youtube.com/playlist?list=PLAYLIST_ID_ES";
        }
        return "https://www.youtube.com/playlist?list=PLAYLIST_ID_DEFAULT";
    }

    /**
     * Maps a prm key to its display title. Several keys share one string; for example,
     * "cafExpensesAnd" and "mExpenses" both show the expenses label.
     */
    public static String getMenuItemTitle(Context context, String menuKey) {
        // Kitchen keys are handled before the switch because their numbers vary. The id comes from
        // KitchenReports.incrementedId and the label from PrinterSettings for that id; id "3" gets
        // a different leading symbol from all the others.
        if (menuKey.startsWith("cafKitchen")) {
            String id = KitchenReports.incrementedId(menuKey);
            return (id.equals("3") ? " \ud83c\udf77 " : " \ud83c\udf73 ") + PrinterSettings.getAckText(context, id);
        }
        switch (menuKey) {
            case "cafCanceledOrdersSummary":
                return context.getString(R.string.canceled_orders) + " - " + context.getString(R.string.summary);
            case "cafExpensesYearlyTax":
                return context.getString(R.string.yearly_expenses_tax_report);
            case "cafBestSellersAmount":
                return context.getString(R.string.best_sellers_amount);
            case "cafBestProfits":
                return context.getString(R.string.best_profits);
            case "cafOrderTables":
                return context.getString(R.string.order_siparis);
            case "cafOrderRepFloorsAndTables":
                return context.getString(R.string.floor_Sales_Report);
            case "cafSettings":
                return context.getString(R.string.order_settings);
            case "cafOrderWeekly":
                return context.getString(R.string.weekly_Sales_Report);
            case "cafCategorySalesReport":
                return context.getString(R.string.category_sales_report);
            case "cafOrderYearly":
                return context.getString(R.string.yearly_Sales_Report);
            case "cafInventoryRemaining":
                return context.getString(R.string.remaining_inventory);
            case "cafDailyDiscountReport":
                return context.getString(R.string.daily_discount_report);
            case "cafSummaryOfTheDay":
                return context.getString(R.string.summary_of_day);
            case "cafDailyTaxReport":
                return context.getString(R.string.daily_tax_report);
            case "cafCustomerReport":
                return context.getString(R.string.customer_sales_report);
            case "cafProductReport":
                return context.getString(R.string.products_report);
            case "mExpenses":
                return context.getString(R.string.expenses);
            case "cafExpenseTypes":
                return context.getString(R.string.types_of_expenses);
            case "masDeliveryPersons":
                return context.getString(R.string.delivery_person);
            case "cafExpensesDaily":
                return context.getString(R.string.daily_Expenses_Report);
            case "cafExpensesMonthlyTax":
                return context.getString(R.string.monthly_expenses_tax_report);
            case "cafTablesAnd":
                return context.getString(R.string.tables);
            case "mOther":
                return context.getString(R.string.other);
            case "cafInventoryWarning":
                return context.getString(R.string.inventory_warning_report);
            case "cafOrderRepDelPT":
                return context.getString(R.string.delivery_person_sales_report);
            case "cafOrderRepUsrPT":
                return context.getString(R.string.user_and_type_of_payment);
            case "cafExpensesAnd":
                return context.getString(R.string.expenses);
            case "cafYearlySalesAndExpensesReport":
                return context.getString(R.string.yearly_sales_and_expenses_report);
            case "cafOrdersToBeDelivered":
                return context.getString(R.string.orders_to_be_delivered);
            case "cafOrderDailySimple":
                return context.getString(R.string.daily_Sales_Report) + " - " + context.getString(R.string.simple);
            case "cafMonthlyTaxReport":
                return context.getString(R.string.monthly_tax_report);
            case "mReports":
                return context.getString(R.string.reports);
            case "masSuppliers":
                return context.getString(R.string.suppliers);
            case "cafOrderMonthly":
                return context.getString(R.string.monthly_Sales_Report);
            case "cafUsersSalesReport":
                return context.getString(R.string.user_Sales_Report);
            case "cafPrint":
                return context.getString(R.string.print_settings);
            case "cafClosedOrders":
                return context.getString(R.string.closed_orders);
            case "cafHourlySalesReport":
                return context.getString(R.string.hourly_sales_report);
            case "cafReadyDesc":
                return context.getString(R.string.ready_order_descriptions);
            case "cafMonthlyDiscountReport":
                return context.getString(R.string.monthly_discount_report);
            case "cafCanceledOrders":
                return context.getString(R.string.canceled_orders);
            case "cafMonthlySalesAndExpensesReport":
                return context.getString(R.string.monthly_sales_and_expenses_report);
            case "cafInventoryAnd":
                return context.getString(R.string.inventory);
            case "mInventory":
                return context.getString(R.string.inventory);
            case "mHelp":
                return context.getString(R.string.help_center);
            case "cafOrderCustomer":
                return context.getString(R.string.take_away_order);
            case "masInApp":
                return context.getString(R.string.restaurant_account);
            case "masUsers":
                return context.getString(R.string.user_accounts);
            case "cafBestSellersQuantity":
                return context.getString(R.string.best_sellers_quantity);
            case "cafOrderList":
                return context.getString(R.string.order_list);
            case "cafOrderDaily":
                return context.getString(R.string.daily_Sales_Report);
            case "cafOrderRepPT":
                return context.getString(R.string.payment_type_report);
            case "cafDayEndReport":
                return context.getString(R.string.day_end_report);
            case "cafMenu":
                return context.getString(R.string.menu);
            case "cafDailySalesAndExpensesReport":
                return context.getString(R.string.daily_sales_and_expenses_report);
            case "cafExpensesReport":
                return context.getString(R.string.expenses_Report);
            case "cafExpensesWeekly":
                return context.getString(R.string.weekly_Expenses_Report);
            case "cafInvoiceList1":
                return context.getString(R.string.invoice_list) + " 1";
            case "cafInvoiceList2":
                return context.getString(R.string.invoice_list) + " 2";
            case "cafInvoiceList3":
                return context.getString(R.string.invoice_list) + " 3";
            case "cafExpensesYearly":
                return context.getString(R.string.yearly_Expenses_Report);
            case "masLogs":
                return context.getString(R.string.activity_logs);
            case "cafBestCustomers":
                return context.getString(R.string.best_customers);
            case "cafDaysOfWeekSalesReport":
                return context.getString(R.string.days_of_week_sales_report);
            case "cafCategories":
                return context.getString(R.string.categories);
            case "cafYearlyTaxReport":
                return context.getString(R.string.yearly_tax_report);
            case "cafFloors":
                return context.getString(R.string.floors);
            case "masCustomers":
                return context.getString(R.string.customers);
            case "cafInventoryTransactions":
                return context.getString(R.string.inventory_transactions);
            case "cafPaymentTypes":
                return context.getString(R.string.payment_types);
            case "mCustomer":
                return context.getString(R.string.customers);
            case "cafWeeklySalesAndExpensesReport":
                return context.getString(R.string.weekly_sales_and_expenses_report);
            case "cafUserPos":
                return context.getString(R.string.user_positions);
            case "mManagement":
                return context.getString(R.string.user_management);
            case "cafOrderDevice":
                return context.getString(R.string.device_sales_report);
            case "cafExpensesMonthly":
                return context.getString(R.string.monthly_Expenses_Report);
            // An unknown key is returned unchanged, so a new entry without a case here shows its
            // raw key as its title.
            default:
                return menuKey;
        }
    }

    /**
     * Casts the Context to BaseActivity so that buildHelpUrl can read the language. Passing any
     * other Context makes the cast throw ClassCastException.
     */
    public static String getHelpUrlForContext(Context context, String[] languages, String[] fragments) {
        return buildHelpUrl((BaseActivity) context, languages, fragments);
    }
}
