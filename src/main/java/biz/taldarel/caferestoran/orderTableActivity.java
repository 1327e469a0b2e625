/*
 * Shows the venue's tables as a grid grouped into floor tabs. A tap either opens the order for a
 * table or, when the activity was started with a non-empty "cafMasalar_rid" extra, confirms a
 * table and returns it to the caller. syncTables reloads the cached "cafOrderTables" request
 * through ServerSync, its callback rebuilds the tabs in refreshFloorTabs, and selecting a tab runs
 * loadTableGrid to bind adapterOrderTable. The static helpers build print and share menus and
 * dispatch printing. They share static state (orderRid, printRid, ackText, kitchenPrintEnabled and
 * orderDetailActivity.printMode) that must be set before printOrder or shareOrderList runs.
 */
package biz.taldarel.caferestoran;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.google.android.material.tabs.TabLayout;
import app.entity.view.DataRows;
import app.entity.view.RecordForm;
import app.menu.FcmSender;
import app.menu.NoticeHelper;
import app.menu.OrderSchemas;
import app.menu.PrinterSettings;
import app.menu.ReceiptFormatter;
import app.menu.ReportFactory2;
import app.menu.TicketBuilder;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.EntityRegistry;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.dMainActivity;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class orderTableActivity extends app.menu.BaseActivity {

    /**
     * Menu items are kept so onOptionsItemSelected can match them by identity; items that
     * onCreateOptionsMenu did not add stay null and never match a selected item.
     */
    public MenuItem renewItem;
    public MenuItem filterItem;
    public MenuItem settingsItem;
    public MenuItem closedOrdersItem;
    public MenuItem editTablesItem;
    public TabLayout tabLayout;
    public GridView gridView;
    /**
     * Set once in onCreate; it turns grid taps into confirm-and-return and hides print/share
     * buttons, closed orders and settings.
     */
    public boolean tableSelectMode;
    /**
     * Checked at the start of syncTables so a second call returns early while this one is set.
     */
    public boolean refreshing = false;

    /**
     * Cached form for "cafOrderTables"; null makes getOrderTables look it up again, which onCreate
     * forces.
     */
    public static RecordForm orderTables;

    /**
     * Static, so one tap at a time is handled across all instances; taps that arrive while it is
     * held are dropped rather than queued.
     */
    public static ReentrantLock clickLock = new ReentrantLock();
    public static String orderRid = "";
    /**
     * Chooses the print menu (true) or the share menu (false) in createPrintMenu, and must be true
     * for tryPrintFromKitchen to hand off.
     */
    public static boolean kitchenPrintEnabled = false;
    /**
     * Used as the popup title in showOrderMenu and as the heading passed to printAck after
     * printOrder's sync.
     */
    public static String ackText = "";
    /**
     * Printer row picked from the menu ("pRid"); while empty, getPrintRid derives one from the
     * order type.
     */
    public static String printRid = "";


    /**
     * Lazily fetches the shared form and returns whatever ServerSync.findRequest gives back.
     */
    public static RecordForm getOrderTables() {
        if (orderTables == null)
            orderTables = ServerSync.findRequest("cafOrderTables");
        return orderTables;
    }

    /**
     * Hands the chosen table back to the caller as "tableRid" and "tableName" with RESULT_OK, then
     * closes this screen.
     */
    public final void returnSelectedTable(String rid, String ack) {
        Intent data = new Intent();
        data.putExtra("tableRid", rid);
        data.putExtra("tableName", ack);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Builds the label "floor - table" from the tapped row, with the floor cut by
     * AppUtils.truncate to 20 and the ack to 50. For example, floor "Terrace" and ack "T5" give
     * "Terrace - T5", while an empty floor gives just "T5".
     */
    public final void confirmTableChange(int position) {
        Bundle row = (Bundle) gridView.getAdapter().getItem(position);
        final String selectedRid = row.getString("rid", "");

        // Table name shown as "floor - table"
        StringBuilder confirmMsg = new StringBuilder();
        String floor = AppUtils.truncate(row.getString("floor", ""), 20);
        if (floor.equals("") == false)
            confirmMsg.append(floor).append(" - ");
        String ack = AppUtils.truncate(row.getString("ack", ""), 50);
        if (ack.equals("") == false)
            confirmMsg.append(ack);
        final String selectedAck = confirmMsg.toString();

        // Only Yes returns the table; No cancels the dialog and leaves the grid open.
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirmation)
                .setMessage(R.string.the_order_table_will_change)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        returnSelectedTable(selectedRid, selectedAck);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * The selected tab's text is used as the data store key. A missing entity, or any exception
     * such as no selected tab, leads to a full reloadTables instead of an empty grid.
     */
    public final void loadTableGrid() {
        String tabName;

        try {
            tabName = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag().toString();
            DataRows tabData = ServerSync.getDataStore().findEntity(tabName);
            if (tabData == null) {
                reloadTables();
                return;
            }
        } catch (Exception e) {
            reloadTables();
            return;
        }

        // An existing adapter is switched to the new table and has its settings reapplied, so
        // changed display settings take effect on every tab switch.
        if (gridView.getAdapter() != null) {
            adapterOrderTable adapter = (adapterOrderTable) gridView.getAdapter();
            adapter.setDataTableName(tabName);
            applyDisplaySettings(adapter);
            adapter.refresh();
        } else {
            adapterOrderTable adapter = new adapterOrderTable(this, tabName);
            applyDisplaySettings(adapter);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Remembers the selected position before clearing, so the same index is reselected after the
     * tabs are rebuilt.
     */
    public final void refreshFloorTabs() {
        DataRows tablesData;
        int currentTab = tabLayout.getSelectedTabPosition();

        tabLayout.removeAllTabs();

        try {

            tablesData = getOrderTables().getResult();
            if (tablesData == null) {
                reloadTables();
                return;
            }

            // Queries the table rows by "floor" with the columns floor and fRid; each resulting
            // row becomes one tab.
            DataRows floorsData = tablesData.query("floor", new String[]{"floor", "fRid"}, new String[0]);
            if (floorsData == null) {
                reloadTables();
                return;
            }

            // Uses the same lock as syncTables, so rebuilding the tabs does not interleave with a
            // reload being queued.
            synchronized (EntityRegistry.class) {
                int index = 0;
                for (Object item : floorsData.getRows()) {
                    Bundle floor = (Bundle) item;
                    String fRid = floor.getString("fRid", "0");
                    String floorName = floor.getString("floor", "");

                    // The per-floor key is the query key with the floor's fRid appended, so fRid
                    // "3" appends "3". A floor row without fRid uses "0".
                    DataRows data = floorsData.rowFor(floor)
                            .withKey(floorsData.getQueryKey() + fRid);

                    TabLayout.Tab tab = tabLayout.newTab()
                            .setText(floorName).setTag(data.getQueryKey());

                    // Passes true only at the index that was selected before the rebuild.
                    tabLayout.addTab(tab, currentTab == index);
                    index++;
                }

                // The grid is hidden when there are no floors at all.
                gridView.setVisibility(tabLayout.getTabCount() == 0 ? View.GONE : View.VISIBLE);

                // On a first build (currentTab -1), or when the old index no longer exists, the
                // first tab is selected, which fires loadTableGrid.
                if (currentTab == -1 || tabLayout.getSelectedTabPosition() == -1)
                    if (tabLayout.getTabCount() > 0)
                        tabLayout.selectTab(tabLayout.getTabAt(0));

                // The tab strip is shown only when there are at least two floors.
                tabLayout.setVisibility(tabLayout.getTabCount() < 2 ? View.GONE : View.VISIBLE);
            }

        } catch (Exception e) {
            reloadTables();
            return;
        }

        // Reached only after a successful rebuild; every failure path above returns before this.
        NoticeHelper.showPendingNotice(this);
    }

    /**
     * Reads a field of the cached "cafSettings" form; isSettingOn counts only the exact value "1"
     * as on.
     */
    public final String getSetting(String name) {
        return ServerSync.findRequest("cafSettings")
                .getFieldValue(name);
    }

    public final boolean isSettingOn(String name) {
        return getSetting(name).equals("1");
    }

    /**
     * Drops the cached orders and order details so the detail screen loads fresh data. A failure
     * in either drop is ignored so the screen still opens.
     */
    public void openOrderDetail() {
        try {
            ServerSync.findRequest("cafOrders").removeFromCache();
        } catch (Exception e) {
        }
        try {
            ServerSync.findRequest("cafOrderDetails").removeFromCache();
        } catch (Exception e) {
        }
        try {
            // Passes the form name and the record id loaded from the tapped row; result code 2 is
            // handled in onActivityResult.
            RecordForm entity = getOrderTables();
            Intent i = new Intent(this, orderDetailActivity.class);
            i.putExtra("entityName", entity.getName());
            i.putExtra("cafTable_rid", entity.getRecordId());
            startActivityForResult(i, 2);
        } catch (Exception e) {
            AppUtils.showToastRes(this, R.string.processIsNotAvailable);
        }
    }

    public final void openSettings() {
        openActivityWithEntity(this, settingsActivity.class, "");
    }

    /**
     * Returns true only when "cafPrint" is cached, has a row with rid "1", and that row's apfcowc
     * is "0" or absent. Missing data counts as not off.
     */
    public static boolean isPrinterOff() {
        DataRows cafPrint = ServerSync.getDataStore().findEntity("cafPrint");
        if (cafPrint == null) return false;
        Bundle offlinePrinter = cafPrint.findRowEqual("rid", "1");
        if (offlinePrinter == null) return false;
        return offlinePrinter.getString("apfcowc", "0").equals("0");
    }

    /**
     * Always returns true, so in the menu builders the customer entry depends only on forCustomer
     * and isPrinterOff.
     */
    public static boolean canPrint(BaseActivity activity) {
        return true;
    }

    /**
     * The true cases match the customer menu entries (rids 1, 2, 21, 22 and 23). Every printer
     * entry uses a rid of 3 or more outside 21 to 23.
     */
    public static boolean isTakeawayType() {
        int mode = orderDetailActivity.printMode;
        return mode < 3 ||
                mode == 21 ||
                mode == 22 ||
                mode == 23;
    }

    /**
     * Returns true when printing was handed to the kitchen device, or deliberately suppressed, so
     * printOrder stops. Any exception or unmet condition returns false, and printOrder then prints
     * locally.
     */
    public static boolean tryPrintFromKitchen(final BaseActivity activity) {
        try {
            if (isTakeawayType()) return false;

            if (!kitchenPrintEnabled) return false;

            String rid = getPrintRid();
            Bundle pRecord = PrinterSettings.getPrintBundle(rid);
            if (pRecord == null) return false;

            String printFromKitchen = pRecord.getString("printFromKitchen", "");
            if (printFromKitchen == null) return false;

            // A hand-off happens only when the printer's row has printFromKitchen "1" and
            // PrinterSettings.getPrinterFlag is false for it.
            if (printFromKitchen.equals("1") &&
                    PrinterSettings.getPrinterFlag(rid) == false) {

                // With printWhenSaved "1", the method returns true without queuing anything.
                String createWhenFirstPrintClick = pRecord.getString("printWhenSaved", "");
                if (createWhenFirstPrintClick.equals("1"))
                    return true;

                // kitchenNewAll "2" sends "@all" as "1"; any other value sends "0".
                String kitchenNewAll = pRecord.getString("kitchenNewAll", "");
                boolean printAll = kitchenNewAll.equals("2");

                // When ServerSync.trySync reports true, no update is queued and true is still
                // returned.
                if (ServerSync.trySync(activity))
                    return true;

                ServerSync.createDeSimple("cafOrderDetailsUpdatePrinted2")
                        .addParam("@order_rid", orderRid, "Int")
                        .addParam("@all", printAll ? "1" : "0", "Int")
                        .addParam("@cafPrint_rid", rid, "Int");

                // The FCM key and schema are loaded before the sync, so the notification in the
                // callback can be sent after the update has been saved.
                FcmSender.loadKeyIfMissing();
                OrderSchemas.buildOrderFcm(activity).reload();
                new ServerSync().sync(activity, new ServerSync.SyncCallback() {
                    @Override
                    public void onComplete() {
                        TicketBuilder ticket = new TicketBuilder()
                                .addDeviceInfo(activity)
                                .putHeader("typ", "printFromKitchenDevice");
                        FcmSender.sendNotification(activity.getApplicationContext(), ticket);
                    }
                });

                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Each row is rid (later printMode), label, resource number and pRid (printer row). Print
     * entries use odd rids: printer "4" gives rid 7, and printOrder treats odd modes as kitchen
     * prints. The customer entry (rid 1, pRid "1") appears only when forCustomer is set or the
     * printer is off.
     */
    public static void addPrintOptions(BaseActivity activity,
                                       DataRows data,
                                       boolean forCustomer) {

        if (forCustomer || !canPrint(activity) || isPrinterOff())
            data.addRowValues(new String[]{"1", activity.getString(R.string.print_for_customer), "2131230949", "1"});

        if (PrinterSettings.isPrintAllowed("2"))
            data.addRowValues(new String[]{"3", activity.getString(R.string.print) + " - " + PrinterSettings.getAckText(activity, "2"), "2131230949", "2"});

        if (PrinterSettings.isPrintAllowed("3"))
            data.addRowValues(new String[]{"5", activity.getString(R.string.print) + " - " + PrinterSettings.getAckText(activity, "3"), "2131230949", "3"});

        if (PrinterSettings.isPrintAllowed("4"))
            data.addRowValues(new String[]{"7", activity.getString(R.string.print) + " - " + PrinterSettings.getAckText(activity, "4"), "2131230949", "4"});

        if (PrinterSettings.isPrintAllowed("5"))
            data.addRowValues(new String[]{"9", activity.getString(R.string.print) + " - " + PrinterSettings.getAckText(activity, "5"), "2131230949", "5"});

        if (PrinterSettings.isPrintAllowed("6"))
            data.addRowValues(new String[]{"11", activity.getString(R.string.print) + " - " + PrinterSettings.getAckText(activity, "6"), "2131230949", "6"});
    }

    /**
     * Share entries use even rids for printers 2 to 6 (4 to 12). The customer variants 2, 23, 22
     * and 21 select PDF to email, SMS, WhatsApp text and WhatsApp PDF in shareOrderList.
     */
    public static void addShareOptions(BaseActivity activity,
                                       DataRows data,
                                       boolean forCustomer) {

        if (forCustomer || !canPrint(activity) || isPrinterOff()) {
            data.addRowValues(new String[]{"2", activity.getString(R.string.share_for_customer), "2131230963", "1"});
            data.addRowValues(new String[]{"23", activity.getString(R.string.share_for_customer) + " (SMS - TEXT)", "2131230963", "1"});
            data.addRowValues(new String[]{"22", activity.getString(R.string.share_for_customer) + " (TEXT)", "2131230974", "1"});
            data.addRowValues(new String[]{"21", activity.getString(R.string.share_for_customer) + " (PDF)", "2131230974", "1"});
        }

        if (PrinterSettings.isPrintAllowed("2"))
            data.addRowValues(new String[]{"4", activity.getString(R.string.share) + " - " + PrinterSettings.getAckText(activity, "2"), "2131230963", "2"});

        if (PrinterSettings.isPrintAllowed("3"))
            data.addRowValues(new String[]{"6", activity.getString(R.string.share) + " - " + PrinterSettings.getAckText(activity, "3"), "2131230963", "3"});

        if (PrinterSettings.isPrintAllowed("4"))
            data.addRowValues(new String[]{"8", activity.getString(R.string.share) + " - " + PrinterSettings.getAckText(activity, "4"), "2131230963", "4"});

        if (PrinterSettings.isPrintAllowed("5"))
            data.addRowValues(new String[]{"10", activity.getString(R.string.share) + " - " + PrinterSettings.getAckText(activity, "5"), "2131230963", "5"});

        if (PrinterSettings.isPrintAllowed("6"))
            data.addRowValues(new String[]{"12", activity.getString(R.string.share) + " - " + PrinterSettings.getAckText(activity, "6"), "2131230963", "6"});
    }

    /**
     * Removes and recreates the "orPrint" or "orShare" entity so rows never pile up across calls.
     * Its columns match what addRowValues fills.
     */
    public static DataRows buildPrintShareMenu(BaseActivity activity,
                                               boolean forCustomer,
                                               boolean forPrint) {

        String dName = forPrint ? "orPrint" : "orShare";

        ServerSync.getDataStore().removeById(dName);

        DataRows data = ServerSync.getDataStore().createEntity(forPrint ? "orPrint" : "orShare");
        data.addColumnNames(new String[]{"rid", "ack", "res", "pRid"});

        if (forPrint) {
            addPrintOptions(activity, data, forCustomer);
        } else {
            addShareOptions(activity, data, forCustomer);
        }

        return data;
    }

    /**
     * kitchenPrintEnabled decides whether the print rows or the share rows are offered.
     */
    public static DataRows createPrintMenu(BaseActivity activity, boolean forCustomer) {
        return buildPrintShareMenu(activity, forCustomer, kitchenPrintEnabled);
    }

    public static void showOrderMenuFor(BaseActivity activity,
                                        boolean forCustomer,
                                        final AdapterView.OnItemClickListener onItemClick) {
        showOrderMenu(activity, forCustomer, onItemClick);
    }

    /**
     * On a pick, printMode takes the row's rid and printRid its pRid (default "1"). For example,
     * "Share" for printer 3 sets printMode 6 and printRid "3". The caller's listener runs if
     * given; otherwise printOrder runs.
     */
    public static void showOrderMenu(final BaseActivity activity,
                                     final boolean forCustomer,
                                     final AdapterView.OnItemClickListener listener) {

        final DataRows data = createPrintMenu(activity, forCustomer);
        BaseActivity.contextMenu(activity, data, ackText, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v1, int pos, long id) {
                Bundle row = data.rowAt(pos);
                if (row == null) {
                    return;
                }
                orderDetailActivity.printMode = AppUtils.parseInteger(row.getString("rid", "0"));
                printRid = row.getString("pRid", "1");
                if (listener != null) {
                    listener.onItemClick(parent, v1, pos, id);
                } else {
                    printOrder(activity);
                }
            }
        });
    }

    public static void showPrintMenu(final BaseActivity activity,
                                     final boolean forCustomer,
                                     final AdapterView.OnItemClickListener onItemClick) {

        // With "cafPrint" already loaded, the menu is shown at once. Otherwise the form is
        // reloaded through a sync and the menu is shown in the callback, unless the sync reported
        // an error.
        RecordForm print = ServerSync.findRequest("cafPrint");

        if (print.getResult() != null) {
            showOrderMenu(activity, forCustomer, onItemClick);
            return;
        }

        if (ServerSync.trySync(activity)) return;

        print.resolveMultiValues(activity).reload();
        new ServerSync().sync(activity, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                if (ServerSync.getHasError()) return;

                showOrderMenuFor(activity, forCustomer, onItemClick);
            }
        });

    }

    /**
     * Order of choice: the menu's printRid, then "1" for takeaway modes, then the kitchen index
     * plus one (index 2 gives "3").
     */
    public static String getPrintRid() {
        if (!printRid.equals(""))
            return printRid;

        if (isTakeawayType()) {
            return "1";
        }

        return "" + (orderDetailActivity.getKitchenIndex() + 1);
    }

    public static void printAck(final BaseActivity activity, final String ack) {
        shareOrderList(activity, ack, null);
    }

    /**
     * With null items, rows come from the cached section: "cafOrderList" for takeaway modes,
     * otherwise "cafKitchen" plus the kitchen index, for example "cafKitchen0". A missing section
     * returns silently, and an empty list shows a no-data toast.
     */
    public static void shareOrderList(final BaseActivity activity, final String ack, List<Bundle> items) {
        if (items == null) {
            String section = isTakeawayType() ?
                    "cafOrderList" : "cafKitchen" + orderDetailActivity.getKitchenIndex();

            DataRows sectionData = ServerSync.getDataStore().findEntity(section);
            if (sectionData == null) return;
            items = sectionData.getRows();
        }

        if (items == null || items.size() == 0) {
            AppUtils.showToast(activity, activity.getString(R.string.no_data));
        } else {
            // Every branch uses the first row's phone1 or email1 as the recipient. Modes 22 and 23
            // send text through WhatsApp or SMS and return before the invoice step.
            if (isTakeawayType()) {

                if (orderDetailActivity.printMode == 21) {
                    activity.setWhatsapp(true);
                    activity.setSharePhoneForPdf(items.get(0).getString("phone1", ""));
                } else if (orderDetailActivity.printMode == 22) {
                    activity.whatsapp(items.get(0).getString("phone1", ""),
                            ReceiptFormatter.buildPrintText(activity, items, ack));
                    return;
                } else if (orderDetailActivity.printMode == 23) {
                    activity.sms(items.get(0).getString("phone1", ""),
                            ReceiptFormatter.buildPrintText(activity, items, ack));
                    return;
                } else if (orderDetailActivity.printMode == 2) {
                    activity.setShareEmailForPdf(items.get(0).getString("email1", ""));
                } else {
                    // Mode 1 (print for customer) clears the PDF email, so a previous email is not
                    // reused.
                    activity.setShareEmailForPdf("");
                }

                // Only modes 2 and 21 share the invoice; the others print it.
                boolean share = orderDetailActivity.printMode == 2 || orderDetailActivity.printMode == 21;
                ReceiptFormatter.printInvoiceLocked(activity, items, ack, share);

            } else {

                String rid = getPrintRid();
                // Even modes come from share entries and create a ticket; odd modes print.
                boolean createTicket = orderDetailActivity.printMode % 2 == 0;

                ReceiptFormatter.tryPrintLocked(activity, items, createTicket,
                        false, true, rid, false, null);
            }
        }
    }

    /**
     * First tries the kitchen hand-off. Otherwise it picks the takeaway order list report or the
     * kitchen printer form, sets the order id and an empty date1, and reloads it. The print runs
     * only in the sync callback because printAck reads the section that this reload fills.
     */
    public static void printOrder(final BaseActivity activity) {
        if (tryPrintFromKitchen(activity)) {
            return;
        }

        RecordForm entity;
        if (isTakeawayType()) {
            entity = ReportFactory2.orderListReport(activity);
        } else {
            entity = orderDetailActivity.getKitchenReport(activity);
            if (entity == null) {
                return;
            }
            entity.putExtra("print", getPrintRid());
            // Odd modes are print entries, so the kitchen form is also told to mark the lines as
            // printed for the kitchen.
            if (orderDetailActivity.printMode % 2 != 0) {
                entity.setMultiColumnValue("printedForKitchen", "1");
            }
        }
        entity.setMultiColumnValue("rid", orderRid);
        entity.setMultiColumnValue("date1", "");

        if (ServerSync.trySync(activity)) return;

        entity.reload();
        new ServerSync().sync(activity, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                if (ServerSync.getHasError()) return;

                printAck(activity, ackText);
            }
        });

    }

    /**
     * Uses request code 3, which onActivityResult answers with a reload. An empty entityName adds
     * no extra, and a failure to start shows a toast.
     */
    public static void openActivityWithEntity(BaseActivity activity, Class openActivity, String entityName) {
        try {
            Intent i = new Intent(activity, openActivity);
            if (!entityName.equals(""))
                i.putExtra("entityName", entityName);
            activity.startActivityForResult(i, 3);

        } catch (Exception e) {
            AppUtils.showToastRes(activity, R.string.processIsNotAvailable);
        }
    }

    /**
     * Started without a result, so returning from closed orders triggers no reload here.
     */
    public static void openClosedOrders(BaseActivity activity) {
        Intent i = new Intent(activity, orderListActivity.class);
        i.putExtra("entityName", "cafClosedOrders");
        activity.startActivity(i);
    }

    /**
     * Reads the five display settings from the cached "cafSettings" form; print/share buttons are
     * always off in select mode.
     */
    public final void applyDisplaySettings(adapterOrderTable adapter) {
        adapter.setShowOrderTime(isSettingOn("showOrderTime"));
        adapter.setShowWaiterName(isSettingOn("showWaiterName"));
        adapter.setShowStatus(isSettingOn("showStatus"));
        adapter.setShowCustomer(isSettingOn("showCustomer"));
        if (!tableSelectMode)
            adapter.setShowPrintShare(isSettingOn("showPrintShare"));
        else
            adapter.setShowPrintShare(false);
    }

    /**
     * Builds the view tree (coordinator, then table, then floor tabs above a grey box holding the
     * grid). The tabs start hidden; refreshFloorTabs later decides whether they are shown.
     */
    public final void buildLayout() {
        tabLayout = new TabLayout(this);
        tabLayout.setTabMode(0);
        tabLayout.setVisibility(View.GONE);
        tabLayout.setTabTextColors(AppUtils.primaryColor, AppUtils.primaryDarkColor);

        gridView = AppUtils.createGridView(this);

        int spacing = AppUtils.dpToPx(this, 5);
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);
        gridView.setColumnWidth(AppUtils.spToPx(this, 53));

        LinearLayout layout2 = new LinearLayout(this);
        layout2.setBackgroundColor(Color.parseColor("#e0e0e0"));
        layout2.addView(gridView);

        TableLayout table = new TableLayout(this);
        table.addView(tabLayout);
        table.addView(layout2);

        ViewGroup cLayout = AppUtils.createCoordinatorLayout(this);
        cLayout.addView(table);
        this.setContentView(cLayout);

        // Only selecting a tab reloads the grid; reselecting or leaving a tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadTableGrid();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v1, int position, long id) {
                // tryLock drops taps while another is being handled; the lock is released at the
                // end even after an exception.
                if (!clickLock.tryLock()) return;

                try {
                    if (!tableSelectMode) {
                        // Loads the tapped row as the shared form's state. An empty record id
                        // triggers a reload; otherwise openOrderDetail reads this id.
                        RecordForm entity = getOrderTables();
                        entity.loadState((Bundle) gridView.getAdapter().getItem(position));
                        if (entity.getRecordId().equals(""))
                            reloadTables();
                        else
                            openOrderDetail();
                    } else {
                        confirmTableChange(position);
                    }
                } catch (Exception e) {
                    // Errors are only shown as a toast so that the unlock below still runs.
                    AppUtils.showToast(orderTableActivity.this, e.getMessage());
                }

                try {
                    if (clickLock.isHeldByCurrentThread())
                        clickLock.unlock();
                } catch(Exception e) {}
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is the order detail screen. On RESULT_OK the order is printed with the table name
        // held in the shared form. The screen then refreshes: through refreshList if dMainActivity
        // reports work in progress, otherwise by rebuilding tabs from the cached data.
        if (requestCode == 2) {

            RecordForm orderTables = getOrderTables();
            if (resultCode == RESULT_OK) {
                printAck(this, orderTables.getStateValue("ack"));
            }

            if (dMainActivity.isInProgress())
                refreshList();
            else
                refreshFloorTabs();

        } else if (requestCode == 3) {
            // Code 3 covers settings and table editing; on success the adapter is pointed back at
            // the shared form and the tables are reloaded.
            if (resultCode == RESULT_OK) {
                adapterOrderTable adapter = (adapterOrderTable) gridView.getAdapter();
                if (adapter != null)
                    adapter.setEntity(getOrderTables());
                reloadTables();

            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cached form is cleared before getOrderTables so each launch starts from a fresh
        // lookup. The layout is built before reloadTables because the sync callback uses tabLayout
        // and gridView.
        super.onCreate(savedInstanceState);
        enableHomeButton();
        String cafMasalar_rid = getIntent().getStringExtra("cafMasalar_rid");
        tableSelectMode = (cafMasalar_rid != null && cafMasalar_rid.equals("") == false);

        orderTables = null; // reset the cached entity
        RecordForm orderTables = getOrderTables();
        if (tableSelectMode)
            setTitle(R.string.select_a_table);
        else {
            setTitle(orderTables.getTitle());
            readFilters(orderTables);
        }

        buildLayout();
        reloadTables();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Closed orders and settings are added only when enabled, and hidden in select mode. Items
        // not added stay null, so their branches in onOptionsItemSelected never run.
        if (main.showClosedOrders) {
            closedOrdersItem = menu.add(R.string.closed_orders);
            closedOrdersItem.setIcon(R.drawable.ic_list_white);
            closedOrdersItem.setVisible(main.showClosedOrders && !tableSelectMode);
            closedOrdersItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        filterItem = menu.add(R.string.filter);
        filterItem.setIcon(R.drawable.ic_filter_list_white);
        filterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        renewItem = menu.add(R.string.renew);
        renewItem.setIcon(R.drawable.ic_autorenew_white);
        renewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (main.canTables)
            editTablesItem = menu.add(R.string.edit_tables);
        if (ServerSync.getRememberLogin()) {
            settingsItem = menu.add(R.string.settings);
            settingsItem.setIcon(R.drawable.ic_settings_white);
            settingsItem.setVisible(ServerSync.getRememberLogin() && !tableSelectMode);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter dialog calls back into reloadTables, so the new filter is applied through a
        // full sync.
        if (item == filterItem) {
            showFilterForFillList(getOrderTables(), new BaseActivity.SoundCallback() {
                @Override
                public void call() {
                    reloadTables();
                }
            });
        } else if (item == renewItem) {
            reloadTables();
        } else if (item == settingsItem) {
            openSettings();
        } else if (item == closedOrdersItem) {
            openClosedOrders(this);
        } else if (item == editTablesItem) {
            openActivityWithEntity(this, tablesActivity.class, "cafTablesAnd");
        } else return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void refreshList() {
        syncTables(true);
    }

    public void reloadTables() {
        syncTables(false);
    }

    /**
     * Clears dMainActivity's in-progress flag and, under the EntityRegistry lock, queues a reload
     * of the order tables. When ServerSync.trySync reports true, the method returns without
     * queuing.
     */
    public void syncTables(final boolean fromList) {
        dMainActivity.setInProgress(false);

        if (refreshing) return;

        synchronized(EntityRegistry.class) {
            refreshing = true;
            if (ServerSync.trySync(this)) {
                refreshing = false;
                return;
            }

            RecordForm procedure = getOrderTables();
            procedure.reload();

            new ServerSync().syncWithReload(this, fromList, new ServerSync.SyncCallback() {
                @Override
                public void onComplete() {
                    // On a sync error the current tabs are left unchanged.
                    if (ServerSync.getHasError())
                        return;
                    // The settings record is loaded before the tabs are rebuilt, because selecting
                    // a tab runs applyDisplaySettings, which reads those settings.
                    ServerSync.findRequest("cafSettings").loadRecord(0);
                    refreshFloorTabs();
                }
            });
        }
        refreshing = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this screen as dMainActivity's parent while visible; onStop clears it again.
        dMainActivity.setParentActivity(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        dMainActivity.setParentActivity(null);
    }
}
