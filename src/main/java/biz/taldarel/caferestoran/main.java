/*
 * Drives the app's home screen, which shows either a first-run setup form or the main menu grid.
 * resetRootView makes the choice: an empty or "0" role id leads to buildSetupView, and any other
 * role leads to the menu. The setup form's OK button validates the floors and categories, queues
 * project, table, category, payment, expense and print-setting requests through ServerSync, then
 * syncs and calls resetRootView again. On the menu path, addMissingDefaults first seeds any
 * still-empty lookup tables and triggers reloadMenu, which syncs and rebuilds the root view until
 * nothing is missing. Static fields such as appStarted and setupLock are shared by every instance
 * in the process.
 */
package biz.taldarel.caferestoran;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.SettingsView;
import biz.taldarel.lib.dMainActivity;

import app.entity.view.ApiRequest;
import app.entity.view.UiTask;
import app.entity.view.ColorTheme;
import app.entity.view.DataTableAdapter;
import app.entity.view.FormBuilder;
import app.entity.view.GridMenuView;
import app.entity.view.LinkRowView;
import app.entity.view.MinHeightRowView;
import app.entity.view.RecordForm;
import app.entity.view.ReportFilter;
import app.entity.view.RequestParam;
import app.entity.view.DataRows;

import app.menu.MenuConfig;
import app.menu.ReportSetup;
import app.menu.ScreenDefinitions;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lifecycle hooks run this order: onActivityCreated configures statics and fetches the push token,
 * prepareLogin resets cached requests, and resetRootView builds the screen.
 */
public class main extends dMainActivity
{
    /**
     * Stays null while the setup form is shown, so onStart skips the adapter refresh until a role
     * exists and the grid is built.
     */
    public GridMenuView menuView = null;
    public static boolean flagA0=false;
    public static boolean flagA1=false;
    public static boolean flagB0=false;
    public static boolean flagB1=false;
    public static boolean flagC0=false;
    public static boolean flagC1=false;
    public static boolean flagD0=false;
    public static boolean flagD1=false;
    public static boolean flagE0=false;
    public static boolean flagE1=false;
    public static boolean flagF0=false;
    public static boolean flagF1=false;
    public static boolean flagG0=false;
    public static boolean flagG1=false;
    public static boolean flagH0=false;
    public static boolean flagH1=false;
    public static boolean flagI0=false;
    public static boolean flagI1=false;
    public static boolean flagJ0=false;
    public static boolean flagJ1=false;
    public static boolean flagK0=false;
    public static boolean flagK1=false;
    public static boolean flagL0=false;
    public static boolean flagL1=false;
    public static boolean flagM0=false;
    public static boolean flagM1=false;
    public static boolean flagN0=false;
    public static boolean flagN1=false;
    public static boolean flagO0=false;
    public static boolean flagO1=false;
    public static boolean flagP1=false;
    public static boolean flagQ1=false;
    public static boolean flagR0=false;
    public static boolean flagR1=false;
    public static boolean flagS0=false;
    public static boolean flagS1=false;
    public static boolean flagT0=false;
    public static boolean flagT1=false;
    public static boolean flagU0=false;
    public static boolean flagU1=false;
    public static boolean flagV0=false;
    public static boolean flagV1=false;
    public static boolean flagW0=false;
    public static boolean flagW1=false;
    public static boolean flagX0=false;
    public static boolean flagY0=false;
    public static boolean flagZ0=false;
    public static boolean flagLowerA1=false;
    public static boolean flagLowerB1=false;
    public static boolean flagLowerC1=false;
    public static boolean flagLowerD1=false;
    public static boolean flagLowerE1=false;
    public static boolean flagLowerF1=false;
    public static boolean flagLowerG1=false;
    public static boolean flagH1Three=false;
    public static boolean flagI1Three=false;
    public static boolean flagLowerJ1=false;
    public static boolean flagLowerK1=false;
    public static boolean flagLowerL1=false;
    public static boolean flagLowerM1=false;
    public static boolean flagLowerN1=false;
    public static boolean flagLowerO1=false;
    public static boolean flagLowerP1=false;
    public static boolean flagLowerQ1=false;
    public static boolean flagLowerR0 = false;
    public static boolean flagLowerR1 = false;
    public static boolean flagLowerS0 = false;
    public static boolean flagLowerS1 = false;
    public static boolean flagLowerT0 = false;
    public static boolean flagLowerT1 = false;
    public static boolean flagLowerU0 = false;
    public static boolean flagLowerU1 = false;
    public static boolean flagLowerV0 = false;
    public static boolean flagLowerV1 = false;
    public static boolean flagLowerW0 = false;
    public static boolean flagLowerW1 = false;
    public static boolean flagLowerX0 = false;
    public static boolean flagLowerX1 = false;
    public static boolean flagLowerY0 = false;
    public static boolean flagLowerY1 = false;
    public static boolean flagLowerZ0 = false;
    public static boolean flagLowerZ1 = false;
    // user-position permissions, set by ScreenDefinitions.createMyUserPosScreen
    public static boolean tableEdit, tableEditNotes, tableModify, orderViewAllowed, kitchenMode, tableCancelOrder,
            tablePay, tableEditPrice, tableTotalDiscount, tableLineDiscount, tableEditDate, changeTableEnabled,
            showClosedOrders, allowPaymentEdit, customerEdit, customerEditNotes, customerModify, customerCancelOrder,
            customerPay, customerEditPrice, customerTotalDiscount, customerLineDiscount, customerEditDate,
            restrictToOwnOrders, canCategories, canReadyDescriptions, canPrintSettings, orderListEnabled,
            dayEndReportAllowed, summaryOfTheDayAllowed, canInventory, canInventoryTransactions, canInventoryRemaining,
            canProductReport, canCanceledOrders, canCustomers, invoiceListEnabled, invoiceListDetailedEnabled,
            canInvoiceList3, canOrdersToBeDelivered, bestProfitsAllowed, bestSellersAmountEnabled,
            canBestSellersQuantity, canOrderDailySimple, canOrderDaily, canOrderWeekly, monthlySalesReportEnabled,
            yearlySalesReportEnabled, canHourlySalesReport, canDaysOfWeekSalesReport, canDailySalesAndExpenses,
            canWeeklySalesAndExpenses, canMonthlySalesAndExpenses, canYearlySalesAndExpenses, canUsersSalesReport,
            canFloorsAndTablesReport, canCustomerReport, canBestCustomers, categorySalesReportEnabled, canDeviceReport,
            canDeliveryPersons, canUserPaymentTypeReport, canDeliveryPaymentTypeReport, canDailyDiscountReport,
            canMonthlyDiscountReport, canDailyTaxReport, canMonthlyTaxReport, canYearlyTaxReport,
            paymentTypeReportEnabled, canPaymentTypes, canTables, canFloors, canExpenses, canExpenseTypes,
            canSuppliers, canExpensesReport, canExpensesDaily, canExpensesWeekly, canExpensesMonthly,
            canExpensesYearly, monthlyExpensesTaxReportAllowed, yearlyExpensesTaxReportAllowed;
    public static boolean[] kitchenAllowed = new boolean[5];
    /**
     * Static and false unless set elsewhere; while false, checkMenuCount returns at once and the
     * empty-menu dialog is never offered.
     */
    public static boolean menuCountCheckEnabled = false;
    /**
     * Per instance, so each new activity checks the menu count at most once, even when
     * resetRootView runs many times.
     */
    public boolean menuCountChecked = false;
    /**
     * Static, so startAppOnce's dialog check runs once per process rather than once per activity.
     */
    public static boolean appStarted = false;
    public static boolean[] flagArray = new boolean[5];
    /**
     * Built by addOrderTimeRow and read by saveSetup, so these stay null until buildSetupView has
     * run.
     */
    public CheckBox orderTimeCheckBox;
    public EditText orderHourEdit;
    public EditText orderMinuteEdit;
    /**
     * Static, so every instance shares it; saveSetup takes it with tryLock around the login reset,
     * and a second tap made while that reset runs returns instead of waiting.
     */
    public static final Lock setupLock = new ReentrantLock();

//#########  App ###########

    public static void showCreateMenuItemsDialog(BaseActivity activity)
    {
        // Offered by checkMenuCount when the menu item count reads 0. The positive button opens a
        // help page URL taken from MenuConfig, and the negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.warning)
                .setMessage(R.string.create_menu_items)
                .setPositiveButton(R.string.how_can_i_do_it, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        AppUtils.openUrl(activity, MenuConfig.getHelpTopicSix(activity));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // Creates the default records of tables that are still empty; returns true if anything was added.
    public final Boolean addMissingDefaults()
    {
        // Returns false without touching anything when the login is not remembered, when the
        // payment type table is not loaded yet, or when trySync reports true. A false result leads
        // resetRootView to run the in-app check instead.
        if(!ServerSync.getRememberLogin())
            return false;

        DataRows ds;
        ds = ServerSync.getDataStore().getTable("cafPaymentTypeList");
        if(ds == null)
            return false;
        if(ServerSync.trySync(this))
            return false;

        // ret means something was queued and the menu must reload; z means user positions changed
        // and their two cached lists must be cleared.
        boolean ret=false;
        boolean z=false;
        if(ds.size()== 0)
        {
            addPaymentTypes();
            // Clearing the cached list makes the next read fetch the newly inserted rows instead
            // of the empty snapshot.
            ServerSync.findRequest("cafPaymentTypeList").clearCache();
            ret=true;
        }

        ds = ServerSync.getDataStore().getTable("cafExpenseTypesList");
        if(ds != null)
        {
            if (ds.size() == 0) {
                addExpenseTypes();
                ServerSync.findRequest("cafExpenseTypesList").clearCache();
                ret = true;
            }
        }

        ds = ServerSync.getDataStore().getTable("cafUserPos");
        if(ds != null)
        {
            if(ds.size() == 0)
            {
                addDefaultUserPositions();
                ServerSync.findRequest("cafUserPos").clearCache();
                ServerSync.findRequest("cafUserPosForTheUser").clearCache();
                ret = true;
                z = true;
            }
            else if(ScreenDefinitions.getOrdersToBeDelivered().size() == 0)
            {
                addUserPosition(getString(R.string.delivery_person), new String[]{"ordersToBeDelivered"});
                ret = true;
                z = true;
            }
        }

        ds = ServerSync.getDataStore().getTable("cafBtPrinters");
        if(ds != null)
        {
            // Tops the printer table up in stages keyed on its current row count. A table read
            // with 3 rows skips the first two stages, then runs the under-4 stage (printers 4 to
            // 10) and the under-15 stage (11 to 20 plus kitchen positions 3 to 5). Any count under
            // 15 marks the result true and clears the printer cache.
            if(ds.size()<15)
            {
                if(ds.size() == 0)
                {
                    // An empty table gets the payment and kitchen printers first, so later stages
                    // build on those rows.
                    addPaymentAndKitchenPrinters();
                }
                if(ds.size()<3)
                {
                    addBarPrinter();
                    addUserPosition(getString(R.string.bar), new String[] { "bar" });
                    z = true;
                }
                if(ds.size()<4)
                {
                    addKitchenPrinters();
                }
                if(ds.size()<15)
                {
                    addExtraKitchenPrinters();
                    addUserPosition(getString(R.string.kitchen) + " 3", new String[] { "kitchen3" });
                    addUserPosition(getString(R.string.kitchen) + " 4", new String[] { "kitchen4" });
                    addUserPosition(getString(R.string.kitchen) + " 5", new String[] { "kitchen5" });
                    z = true;
                }
                ret=true;
                ServerSync.findRequest("cafBtPrinters").clearCache();
            }
        }

        // Position caches are cleared here as well, because the bar and kitchen stages add
        // positions without clearing them themselves.
        if(z)
        {
            ServerSync.findRequest("cafUserPos").clearCache();
            ServerSync.findRequest("cafUserPosForTheUser").clearCache();
        }
        if(ret)
        {
            ServerSync.findRequest("cafPrintList").clearCache();
            // reloadMenu syncs the queued inserts and calls resetRootView, which runs this method
            // again. The repeat stops once every checked table is filled and the method returns
            // false.
            reloadMenu();
        }
        return ret;
    }

    public void showAccountInfo()
    {
        // Builds the account-information message in the task's runInBackground: a title from a
        // string resource and an HTML body joined with <br> breaks. The body holds the store link
        // as an anchor and ends with the AppUtils.lastTitle address set in initAppConfig.
        new UiTask(this)
        {
            public void runInBackground()
            {
                setInitialEmail(getString(R.string.account_information));
                String storeUrl = AppUtils.getPlayStoreUrl(main.this);
                setInitialPassword(getString(R.string.mail1) + getString(R.string.mail2) + ": " + "<a href='"+storeUrl+"'>"+storeUrl+"</a>"+ "<br><br>" +
                        getString(R.string.mail3) + getString(R.string.mail4) + "<br>" +
                        getString(R.string.mail5) + "<br><br>" + getString(R.string.mail08) + "<br>" +
                        getString(R.string.mail09) + "<br><br>" + AppUtils.lastTitle);
            }
        }.execute();
    }

    /**
     * Runs once from onActivityCreated, before any view is built, so the static colours and URLs
     * it sets are in place when GridMenuView and AppUtils widgets are later created.
     */
    public void initAppConfig()
    {
        SettingsView.devMode = true;
        dMainActivity.setMultiLangEnabled(true);
        // Page handlers are registered here and again in prepareLogin and resetRootView, so they
        // are present whichever of those runs first.
        ReportSetup.registerPageHandlers(this);
        ServerSync.setActionUrl(MenuConfig.getHelpTopicFifteen(this));
        ServerSync.setActionUrlAlt(MenuConfig.getFaqUrlTopicOne(this));
        setGmailEnabled(true);
        ColorTheme.setTableRowLevelColors(new String[] { "#E8F5E9", "#C8E6C9", "#A5D6A7", "#81C784", "#66BB6A", "#4CAF50" });
        // Copies resource colours into static fields that GridMenuView and AppUtils read when
        // drawing, so these assignments must come before the menu grid is created.
        GridMenuView.textColor =  ContextCompat.getColor(getApplicationContext(), R.color.colorMenuDark);
        GridMenuView.accentColor =  ContextCompat.getColor(getApplicationContext(), R.color.colorMenuLight);
        AppUtils.primaryColor =  ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
        AppUtils.primaryDarkColor =  ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark);
        AppUtils.primaryLightColor =  ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryLight);
        AppUtils.accentColor =  ContextCompat.getColor(getApplicationContext(), R.color.colorAccent);
        AppUtils.versionLabelBackColor =  ContextCompat.getColor(getApplicationContext(), R.color.colorBackVerLabel);
        AppUtils.defaultTextColor =  ContextCompat.getColor(getApplicationContext(), R.color.colorTextTextView);
        AppUtils.inputTextColor =  ContextCompat.getColor(getApplicationContext(), R.color.colorTextEditText);
        AppUtils.headerImageRes = R.drawable.ic_launcher_playstore;
        AppUtils.signInImageRes = R.drawable.ic_launcher_playstore;
        AppUtils.userTag = MenuConfig.getFaqUrlTopicThree(this);
        AppUtils.sessionTag = "https://pos-vendor.example/help/privacy/";
        AppUtils.lastMessage = "https://pos-vendor.example/help/terms-of-use/";
        AppUtils.lastTitle = "https://pos-vendor.example/delete-my-account/";
        // Called last so the account message is built after the AppUtils addresses above are set.
        showAccountInfo();
    }

    /**
     * Drops the cached results of five requests so their next read fetches from the server.
     * saveSetup calls this after queuing its setup records.
     */
    public final void clearCachedTables()
    {
        ServerSync.findRequest("cafPaymentTypeList").clearCache();
        ServerSync.findRequest("cafBtPrinters").clearCache();
        ServerSync.findRequest("cafExpenseTypesList").clearCache();
        ServerSync.findRequest("cafUserPos").clearCache();
        ServerSync.findRequest("cafPrint").clearCache();
    }

    /**
     * Done in the background task because FirebaseApp is initialized and the stored token is read
     * before any listener is attached.
     */
    public void fetchPushToken()
    {
        new UiTask(this)
        {
            public void runInBackground()
            {
                try
                {
                    FirebaseApp.initializeApp(main.this);

                    // A non-empty stored token means registration already happened, so no new
                    // instance-id request is made.
                    if(!ServerSync.getToken(getApplicationContext()).equals(""))
                        return;

                    // Passing the activity as the first argument scopes the listener to this
                    // activity, so the Tasks API removes it when the activity stops.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(main.this,
                            new OnSuccessListener<InstanceIdResult>()
                            {
                                @Override
                                public void onSuccess(InstanceIdResult instanceIdResult)
                                {
                                    ServerSync.saveToken(getApplicationContext(), instanceIdResult.getToken());
                                }
                            });
                }
                catch (Exception ex)
                {
                    // Any failure in initialization or registration is reported under this tag and
                    // not rethrown, so startup continues without a token.
                    ServerSync.reportException(main.this, ex, "FirebaseApp-setToken");
                }
            }
        }.execute();
    }

    /**
     * Guarded by the static appStarted flag, so the dialog check in InAppPurchaseManager runs only
     * the first time a menu screen is built in this process.
     */
    public final void startAppOnce()
    {
        if(appStarted)
            return;
        appStarted = true;
        InAppPurchaseManager.maybeShowLinesDialog(this);
    }

    /**
     * Skipped while no role is set, which is the same test resetRootView uses to show the setup
     * form, so purchases are only restored for a configured account. Also runs on every onResume.
     */
    public final void scheduleSync()
    {
        if(ServerSync.getRoleId().equals("") || ServerSync.getRoleId().equals("0"))
            return;

        InAppPurchaseManager.getInstance(getApplication()).setActivity(this).restorePurchases();
    }

    /**
     * Subscribes this device to a messaging topic named after the project's cafKey. It returns
     * early when there is no project, when the key is empty, or when ServerSync reports the stored
     * token unchanged.
     */
    public void verifyActivation()
    {
        new UiTask(this)
        {
            public void runInBackground()
            {
                if(!ServerSync.hasProject())
                    return;

                String cafKey =  ServerSync.getCafKey();
                if(cafKey.equals(""))
                    return;
                if(ServerSync.isTokenUnchanged(getApplicationContext()))
                    return;

                FirebaseMessaging.getInstance().subscribeToTopic(cafKey).addOnCompleteListener(new OnCompleteListener()
                { @Override
                    public void onComplete(Task task)
                    {
                        // The token is saved only after a successful subscribe, so a failed
                        // subscribe is retried the next time the menu is built.
                        if(task.isSuccessful())
                        {
                            ServerSync.saveFcmToken(getApplicationContext());
                        }
                        else if(task.getException() != null)
                        {
                            // The duration value 1 is Toast.LENGTH_LONG; the toast appears only
                            // when the failed task carries an exception.
                            Toast.makeText(main.this, task.getException().getMessage(), 1).show();
                        }
                    }
                });
            }
        }
        .execute();
    }

    /**
     * Handlers are registered before super.prepareLogin, and module prefixes are set after it.
     */
    @Override
    public void prepareLogin()
    {
        ReportSetup.registerPageHandlers(this);
        super.prepareLogin();
        ReportSetup.setModulePrefixes();
        ServerSync.sendAppInfo(this);
        // Recreates the menu-count dataset and drops four cached results so a new login reads that
        // user's positions, settings and print data fresh.
        ServerSync.createDsSimple("cafMenuCount");
        ServerSync.findRequest("cafUserPosForTheUser").clearCache();
        ServerSync.findRequest("cafSettings").clearCache();
        ServerSync.findRequest("cafPrintList").clearCache();
        ServerSync.findRequest("cafPrint").clearCache();
        InAppPurchaseManager.logFreeCheck();
    }

    @Override
    public void resetRootView()
    {
        // super.resetRootView runs first; this method then adds either the menu grid or the setup
        // form to getRoot().
        super.resetRootView();
        boolean setupRequired = false;

        // The class lock serializes rebuilds, because reloadMenu and saveSetup both call back into
        // this method after a sync finishes.
        synchronized (main.class)
        {
            if(ServerSync.getRoleId().equals("") || ServerSync.getRoleId().equals("0"))
                setupRequired = true;

            if(!setupRequired)
            {
                ReportSetup.registerPageHandlers(this);
                // Seeding and the in-app check never run in the same pass: a true result here
                // means a reload is pending, and that reload calls this method again.
                if (!addMissingDefaults()) {
                    ServerSync.runInAppCheck(this);
                }
                setTitle(ServerSync.getProjectAck());
                ServerSync.applyUserAck();
                ServerSync.setUserDesc("contact@pos-vendor.example");
                MenuConfig.addMainMenuItems(this);
                menuView = new GridMenuView(this);
                getRoot().addView(menuView);
                // Record 0 of the settings is loaded so its decimalLength field becomes the
                // app-wide default number of decimals.
                ServerSync.findRequest("cafSettings").loadRecord(0);
                AppUtils.defaultDecimals = AppUtils.parseInteger(ServerSync.findRequest("cafSettings").getFieldValue("decimalLength"));
                // These last four calls depend on the project and role being set, which is why
                // they run only on the menu path.
                checkMenuCount();
                verifyActivation();
                startAppOnce();
                scheduleSync();
            }
            else
            {
                getRoot().setBackgroundColor(Color.WHITE);
                getRoot().addView(buildSetupView());
                // The setup path also writes fixed menu-style and print-when-paying values through
                // orderDetailActivity.
                orderDetailActivity.setMenuStyle(this, 2);
                orderDetailActivity.setPrintWhenPaying(this, 0);
            }
        }
    }

    /**
     * menuCountChecked is set before the read, so an empty or failing read is not retried for this
     * instance. An empty string does nothing, and a count of 0 shows the create-menu-items dialog.
     */
    public final void checkMenuCount()
    {
        if(!menuCountCheckEnabled)
            return;
        if(menuCountChecked)
            return;

        menuCountChecked = true;
        String countVal = ServerSync.getScalarString("cafMenuCount");
        if (countVal.equals(""))
            return;
        if (AppUtils.parseInteger(countVal) == 0)
            showCreateMenuItemsDialog(this);
    }

//#########  Setup ###########

    public final void addOrderTimeRow(TableRow row)
    {
        // Builds the late-night order-time control: a checkbox, a one-digit hour field and a
        // two-digit minute field, added to the given row in that order.
        orderTimeCheckBox = ColorTheme.createCheckBox(this);
        // The checkbox starts checked, so both fields begin enabled with the values 4 and 00.
        orderTimeCheckBox.setChecked(true);
        orderTimeCheckBox.setText(R.string.if_you_continue_to_work_after_12_oclock_at_night);
        ColorTheme.setViewWeight(orderTimeCheckBox);
        row.addView(orderTimeCheckBox);
        orderHourEdit = new EditText(this);
        orderHourEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // One digit limits the hour to 0 through 9.
        AppUtils.setMaxLength(orderHourEdit, 1);
        orderHourEdit.setText("4");
        AppUtils.setEditable(orderHourEdit, orderTimeCheckBox.isChecked());
        orderHourEdit.setEnabled(orderTimeCheckBox.isChecked());
        orderHourEdit.setMinimumWidth(AppUtils.spToPx(this, 10));
        row.addView(orderHourEdit);
        orderMinuteEdit = new EditText(this);
        orderMinuteEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        AppUtils.setMaxLength(orderMinuteEdit, 2);
        orderMinuteEdit.setText("00");
        AppUtils.setEditable(orderMinuteEdit, orderTimeCheckBox.isChecked());
        orderMinuteEdit.setEnabled(orderTimeCheckBox.isChecked());
        orderMinuteEdit.setMinimumWidth(AppUtils.spToPx(this, 20));
        row.addView(orderMinuteEdit);
        // Enabled and editable state must change together on both fields; setEnabled alone would
        // leave AppUtils' editable flag out of step.
        orderTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                main.this.orderHourEdit.setEnabled(orderTimeCheckBox.isChecked());
                main.this.orderMinuteEdit.setEnabled(orderTimeCheckBox.isChecked());
                AppUtils.setEditable(orderHourEdit, orderTimeCheckBox.isChecked());
                AppUtils.setEditable(orderMinuteEdit, orderTimeCheckBox.isChecked());
            }
        });
    }

    /**
     * Builds the setup form top to bottom: restaurant name, price type, decimals and currency
     * fields, the order-time row, floors with table counts, twelve category fields and the OK
     * button. The click handler's methods capture this method's locals, so all validation and
     * saving works on these exact views.
     */
    public final ScrollView buildSetupView()
    {
        ScrollView scrollView = AppUtils.createScrollView(this);
        LinearLayout lyMain = AppUtils.createVerticalLayout(this);
        lyMain.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollView.addView(lyMain);

        MinHeightRowView restaurantNameRow = new MinHeightRowView(this);
        restaurantNameRow.label.setText(R.string.restaurant_name);
        restaurantNameRow.setHint(getString(R.string.the_restaurant));
        // The name may be up to 250 characters and is sent as the new project's name in saveSetup.
        AppUtils.setMaxLength(restaurantNameRow.getInput(), 250);
        lyMain.addView(restaurantNameRow.container);

        RecordForm form = ServerSync.findRequest("cafSettings");
        // Both forms are reset before their fields are handed to the builder, so the fields show
        // fresh values rather than leftovers from an earlier record.
        form.reset(this);
        RecordForm printForm = ServerSync.findRequest("cafPrint");
        printForm.reset(this);

        List fvs = new ArrayList<>();
        fvs.add(form.getField("priceType"));
        fvs.add(form.getField("decimalLength"));
        fvs.add(printForm.getField("currencySymbol"));

        // The three settings fields are laid out by buildFieldViews and their values reloaded;
        // saveSetup later reads them back with getFieldValue.
        FormBuilder paramsBuilder = buildFieldViews(fvs).reloadValues();
        lyMain.addView(paramsBuilder.getScrollView());

        TableLayout orderTimeTable = AppUtils.createDefaultTableLayout(this);
        TableRow orderTimeRow = FormBuilder.newRow(this);
        orderTimeTable.addView(orderTimeRow);
        // The order-time table is nested inside the settings builder's table so it appears
        // directly under the three settings fields.
        paramsBuilder.getTableLayout().addView(orderTimeTable);
        addOrderTimeRow(orderTimeRow);

        final ReportFilter floorsSection = new LinkRowView(this);
        lyMain.addView(floorsSection.container);
        floorsSection.label.setText(R.string.floors_and_table_numbers_respectively);
        TableLayout floorsTable = new TableLayout(this);
        floorsSection.container.addView(floorsTable);
        List<EditText> edtFloorsTables = new ArrayList<>();
        List<EditText> edtTableCounts = new ArrayList<>();
        List<EditText> edtCategories = new ArrayList<>();
        // Each floors entry is split on "/" into a floor hint and a table-count hint; for example,
        // "Garden/10" gives a floor hint of Garden and a count hint of 10. An entry without "/"
        // would throw ArrayIndexOutOfBoundsException at [1].
        for (String ft : getResources().getStringArray(R.array.floors))
        {
            ViewGroup lyTables = FormBuilder.buildRow(this, false);
            floorsTable.addView(lyTables);
            // The defaults are set only as hints, so validateFloors still sees an untouched field
            // as empty.
            EditText edtFloor = createFloorEditText(ft.split("/")[0]);
            lyTables.addView(edtFloor);
            EditText edtTablecount = createTableCountEditText(ft.split("/")[1]);
            lyTables.addView(edtTablecount);
            edtFloorsTables.add(edtFloor);
            edtTableCounts.add(edtTablecount);
        }

        ReportFilter categoriesSection = new LinkRowView(this);
        lyMain.addView(categoriesSection.container);
        categoriesSection.label.setText(R.string.categories_for_the_Menu);
        TableLayout categoriesTable = new TableLayout(this);
        categoriesSection.container.addView(categoriesTable);
        final String[] categoryDefaults = getResources().getStringArray(R.array.arr_categories);
        // Exactly twelve category rows; when the defaults array is shorter, the remaining rows get
        // an empty hint.
        for(int t=0; t<12; t++)
        {
            ViewGroup lyTables = FormBuilder.buildRow(this, false);
            categoriesTable.addView(lyTables);
            EditText edtFloor = createFloorEditText(t < categoryDefaults.length ? categoryDefaults[t] : "");
            lyTables.addView(edtFloor);
            edtCategories.add(edtFloor);
        }

        TextView infoText = AppUtils.createTextView(this);
        infoText.setGravity(Gravity.CENTER_HORIZONTAL);
        infoText.setText(R.string.then_you_can_add_more_options);
        lyMain.addView(infoText);

        LinearLayout spacer = AppUtils.createRowLayout(this);
        lyMain.addView(spacer);

        View txtApply = AppUtils.createTextViewRes(this, R.string.ok, R.drawable.continueview);
        txtApply.setMinimumWidth(AppUtils.spToPx(this, 60));
        lyMain.addView(txtApply);

        LinearLayout lyBottom = AppUtils.createRowLayout(this);
        // The 150sp empty row at the bottom leaves room below the OK button when the form is
        // scrolled.
        AppUtils.setHeight(lyBottom, AppUtils.spToPx(this, 150));
        lyMain.addView(lyBottom);

        txtApply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }

            // Languages in which tables are first created as "Table" and renamed afterwards
            boolean isSpecialLanguage()
            {
                String lang = Locale.getDefault().getLanguage();

                return (
                    lang.equals("ar") ||
                    lang.equals("bg") ||
                    lang.equals("el") ||
                    lang.equals("hi") ||
                    lang.equals("iw") ||
                    lang.equals("ja") ||
                    lang.equals("ko") ||
                    lang.equals("ru") ||
                    lang.equals("th") ||
                    lang.equals("uk") ||
                    lang.equals("zh") ||
                    lang.equals("mk") ||
                    lang.equals("lo")
                );
            }

            String dataFormat()
            {
                // Returns "2" for the four listed language codes and "1" for every other language.
                // The value is sent as the @dataFmt print parameter.
                String dataFormat = "1";
                String lang = Locale.getDefault().getLanguage();
                if(
                    lang.equals("en") ||
                    lang.equals("tr") ||
                    lang.equals("in") ||
                    lang.equals("ms")
                )
                    dataFormat = "2";
                return dataFormat;
            }

            // Queues the whole setup in a fixed order: login reset, project creation, membership,
            // project selection, floors and categories, default payment and expense types, then
            // print and settings records. A final sync rebuilds the screen.
            void saveSetup()
            {
                // Only the reset and login step is locked, so a call that finds the lock taken
                // returns before queuing anything.
                if(!setupLock.tryLock())
                    return;
                try
                {
                    ServerSync.reset();
                    ServerSync.clearQueue();
                    // The queue is cleared before login, so none of the earlier edits go out with
                    // the setup requests.
                    ServerSync.sendLogin(ServerSync.getUserEmail(), ServerSync.getRoleKey(), main.this, false);
                }
                finally
                {
                    setupLock.unlock();
                }

                ServerSync.sendNewProject(ServerSync.getProjectId(), restaurantNameRow.getValue(), "100", "01.01.2050");

                ServerSync.enqueue
                (
                    new ApiRequest("addAccToProUsers").addParam("@usr", ServerSync.getUserEmail(),"VarChar").addParam("@pid", "*sVal_proID","Int").addParam("@pos", "0", "Int")
                        .addParam("@varsaHataVerme", "1", "Int")
                );

                ServerSync.sendSetUserProject(ServerSync.getProjectId());
                ReportSetup.setModulePrefixes();
                ServerSync.sendAppInfo(main.this);

                RecordForm categories = ServerSync.findRequest("cafCategories");
                // setSynced(true) wraps validateFloors so the category saves inside it run in the
                // same synced mode as the default-record helpers.
                categories.setSynced(true);
                // The saving pass repeats the row checks, but submit already ran them with the
                // same inputs, so no failure stops it part way.
                validateFloors(categories, true);
                categories.setSynced(false);
                main.runAddPaymentTypes(main.this);
                main.runAddExpenseTypes(main.this);
                ApiRequest guaPrint = ServerSync.createGuaSimple(printForm.getParent())
                    .addParam(new RequestParam("@currencySymbol", printForm.getFieldValue("currencySymbol"),"VarChar"))
                    .addParam(new RequestParam("@prType", "2" ,"Int"))
                    .addParam(new RequestParam("@dataFmt", dataFormat() ,"Int"));

                // Tax printing differs by country code: "IN" adds two-line tax names, "CA" adds
                // printed tax rates with two named taxes, and "DE" creates a settings request with
                // a default special tax rate of 19.
                String countryCode = ServerSync.getScalarString("countryCode");
                boolean isIndia = countryCode.equals("IN");
                if(isIndia)
                {
                    guaPrint.addParam(new RequestParam("@showTaxOnTwoLines", "1" ,"Int"));
                    guaPrint.addParam(new RequestParam("@taxName", "CGST\nSGST" ,"VarChar"));
                }
                else if(countryCode.equals("CA"))
                {
                    guaPrint.addParam(new RequestParam("@printTaxRates", "1" ,"Int"));
                    guaPrint.addParam(new RequestParam("@taxName", "5-GST (%5)\n10-PST (%10)" ,"VarChar"));
                }
                else if(countryCode.equals("DE"))
                {
                    ApiRequest guaSettings = ServerSync.createGuaSimple(form.getParent())
                        .addParam(new RequestParam("@defSpecialTaxRate", "19" ,"Int"));
                }

                // Normalizes the late-night time into H:MM. An empty hour becomes "0"; minutes
                // that are empty become "00", minutes above 59 become "59", and one-digit minutes
                // are zero-padded. For example, hour 4 and minutes 5 give "4:05", and minutes 75
                // give "4:59".
                String orderHour = orderHourEdit.getText().toString().trim();
                if(orderHour.length() == 0)
                    orderHour = "0";
                String orderMinutesDash = orderMinuteEdit.getText().toString().trim();
                if(orderMinutesDash.length() == 0)
                    orderMinutesDash = "00";
                if(AppUtils.parseInteger(orderMinutesDash) > 59)
                    orderMinutesDash = "59";
                else if(orderMinutesDash.trim().length() < 2)
                    orderMinutesDash = "0"+orderMinutesDash;
                ApiRequest guaSettings = ServerSync.createGuaSimple(form.getParent())
                    .addParam(new RequestParam("@priceType", form.getFieldValue("priceType"),"Int"))
                    .addParam(new RequestParam("@decimalLength", form.getFieldValue("decimalLength"),"Int"))
                    .addParam(new RequestParam("@checkOrderTime", orderTimeCheckBox.isChecked() ? "1" : "0" ,"Int"))
                    .addParam(new RequestParam("@orderTime", orderHour+":"+orderMinutesDash ,"VarChar"));

                ServerSync.createDsSimple("cafMenuCount");
                ServerSync.findRequest("cafUserPosForTheUser").clearCache();
                ServerSync.findRequest("cafSettings").clearCache();
                ServerSync.findRequest("cafPrintList").clearCache();
                ServerSync.findRequest("cafPrint").clearCache();
                main.runClearCachedTables(main.this);

                // After a sync that finishes without error, resetRootView runs the role check
                // again; after an error the setup form stays on screen with its inputs.
                new ServerSync().syncThenCallback(main.this,
                    new ServerSync.SyncCallback()
                    {
                        @Override
                        public void onComplete()
                        {
                            if(!ServerSync.getHasError())
                                resetRootView();
                        }
                    }
                );
            }

            // Returns true when validation failed, after focusing the field at fault or showing a
            // toast. With saveEnabled false it only checks, and form may be null because the form
            // is touched only when saving.
            private boolean validateFloors(RecordForm form, boolean saveEnabled)
            {
                boolean notEmpty = false;
                int totalTables = 0;
                for (int x=0; x<edtFloorsTables.size(); x++)
                {
                    EditText edtFloor = edtFloorsTables.get(x);
                    EditText edtTable = edtTableCounts.get(x);
                    // Rows with both fields blank are ignored; they are allowed and are not
                    // counted as floors.
                    if(edtFloor.getText().toString().trim().equals("") && edtTable.getText().toString().trim().equals(""))
                        continue;
                    if(edtFloor.getText().toString().trim().equals("") || edtTable.getText().toString().trim().equals(""))
                    {
                        // When exactly one field is blank, validateNotEmpty runs on the table
                        // count with the floor text prefixed to its message. If it returns true,
                        // as when only the floor is blank, the row is skipped without adding its
                        // tables.
                        if (!AppUtils.validateNotEmpty(edtTable, edtFloor.getText() + getString(R.string.please_enter_the_table_count)))
                        {
                            edtTable.requestFocus();
                            return true;
                        }
                        continue;
                    }
                    int nTables = AppUtils.parseInteger(edtTable.getText().toString().trim());
                    // The total is counted across rows and may not exceed 1000. Floors of 600 and
                    // 500 tables fail on the second row with a total of 1100; the 999 per-row cap
                    // comes from the table-count field's three-digit limit.
                    totalTables += nTables;
                    if(totalTables>1000)
                    {
                        Toast.makeText(main.this, getString(R.string.the_total_number_of_tables_1000), 1).show();
                        return true;
                    }
                    if (saveEnabled)
                    {
                        String tableName = getString(R.string.table);
                        boolean isSpecialUi = isSpecialLanguage();
                        // In the listed languages tables are first created under the literal name
                        // "Table". The two follow-up requests then send the localized table name
                        // and the floor name.
                        if (isSpecialUi)
                            tableName = "Table";

                        ServerSync.createDeSimple("cafCreateFloorAndTables")
                            .addParam(new RequestParam("@floor", edtFloor.getText().toString().trim(),"VarChar"))
                            .addParam(new RequestParam("@table", tableName, "VarChar"))
                            .addParam(new RequestParam("@tableCount", "" + nTables, "Int"))
                            .addParam(new RequestParam("@iUid", "*uid" ,"Int"))
                            .addParam(new RequestParam("@iUsr", "*usr" ,"VarChar"))
                            .addParam(new RequestParam("@iTime", "*mTime" ,"DateTime"));

                        if (isSpecialUi)
                        {
                            String localTableName = getString(R.string.table);
                            ServerSync.createDeSimple("cafTablesUpdateNames")
                                    .addParam(new RequestParam("@table", localTableName, "VarChar"));
                            ServerSync.createDeSimple("cafFloorsUpdateNames")
                                    .addParam(new RequestParam("@floor", edtFloor.getText().toString().trim(), "VarChar"));
                        }
                    }
                    notEmpty = true;
                }

                // At least one floor row must be filled in; otherwise the first floor field takes
                // focus.
                if(!notEmpty)
                {
                    Toast.makeText(main.this, R.string.please_enter_at_least_one_floor, 1).show();
                    edtFloorsTables.get(0).requestFocus();
                    return true;
                }

                int categoryCount = 0;
                int sortOrder = 0;
                notEmpty = false;
                for (int x=0; x<edtCategories.size(); x++)
                {
                    EditText edtCategory = edtCategories.get(x);
                    if(edtCategory.getText().toString().trim().equals(""))
                        continue;
                    if(saveEnabled)
                    {
                        categoryCount += 1;
                        // Sort order counts only non-blank categories, so filling rows 1, 3 and 4
                        // gives orders 10, 20 and 30.
                        sortOrder = categoryCount * 10;
                        // Each category resets the form first, so no column carries over from the
                        // previous save.
                        form.reset(main.this).setColumnValue("ack", edtCategory.getText().toString().trim()).setColumnValue("sira", "" + sortOrder).save(main.this);
                    }
                    notEmpty = true;
                }
                if(!notEmpty)
                {
                    Toast.makeText(main.this, R.string.Please_enter_at_least_a_category, 1).show();
                    edtCategories.get(0).requestFocus();
                    return true;
                }
                return false;
            }

            // The restaurant name is checked first; clearQueue then drops pending requests, and a
            // check-only pass must succeed before anything is queued.
            void submit()
            {
                AppUtils.hideKeyboard(main.this, 0);
                if (!AppUtils.validateNotEmpty(restaurantNameRow.getInput(), getString(R.string.please_enter_your_restaurant_name)))
                    return;

                ServerSync.clearQueue();

                if(validateFloors(null, false))
                    return;

                saveSetup();
            }
        });
        return scrollView;
    }

    /**
     * Used for floor names and categories: at most 500 characters, 3dp margins on every side, and
     * a weighted width so the row's fields share the space.
     */
    public final EditText createFloorEditText(String str)
    {
        EditText edt = AppUtils.createEditText(this);
        AppUtils.setMaxLength(edt, 500);
        edt.setLayoutParams(FormBuilder.createCellParams());
        edt.setHint(str);
        int pad = AppUtils.dpToPx(this, 3);
        AppUtils.setMargins(edt, pad, pad, pad, pad);
        ColorTheme.setViewWeight(edt);
        return edt;
    }

    /**
     * Built on the floor field, then limited to three numeric digits, so a single row holds at
     * most 999 tables.
     */
    public final EditText createTableCountEditText(String str)
    {
        EditText edt = createFloorEditText(str);
        AppUtils.setMaxLength(edt, 3);
        edt.setLayoutParams(FormBuilder.createCellParams());
        edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        edt.setMinimumWidth(AppUtils.spToPx(this, 30));
        return edt;
    }

    public final void addBarPrinter()
    {
        // Queues one bar printer row; setSynced(true) is set around the insert and turned off
        // again afterwards, as in the other printer helpers.
        RecordForm ds = ServerSync.findRequest("cafBtPrinters");
        ds.setSynced(true);
        ds.reset(this);
        ds.setColumnValue("ack", getString(R.string.bar));
        ds.setColumnValue("cafOdemeTurleri_rid", "1");
        ds.fillInsertRequest();
        ds.setSynced(false);
    }

    /**
     * Queues one printer row for each number from addFrom to addTo, inclusive. Numbers 4, 5 and 6
     * become kitchen 3, 4 and 5, and others become "printer" plus the number; for example, 4 to 10
     * gives three kitchens and printers 7 to 10.
     */
    public final void addPrinterRange(int addFrom, int addTo)
    {
        RecordForm ds = ServerSync.findRequest("cafBtPrinters");
        ds.setSynced(true);
        // The form is reset once, before the loop; every pass overwrites both columns, so no
        // earlier value leaks into the next row.
        ds.reset(this);

        for (int i=addFrom; i<=addTo; i++)
        {
            if(i == 4)
                ds.setColumnValue("ack", getString(R.string.kitchen)+" 3");
            else if(i == 5)
                ds.setColumnValue("ack", getString(R.string.kitchen)+" 4");
            else if(i == 6)
                ds.setColumnValue("ack", getString(R.string.kitchen)+" 5");
            else
            ds.setColumnValue("ack", getString(R.string.printer)+" "+i);
            ds.setColumnValue("cafOdemeTurleri_rid", "1");
            ds.fillInsertRequest();
        }

        ds.setSynced(false);
    }

    public final void addKitchenPrinters()
    {
        addPrinterRange(4, 10);
    }

    public final void addExtraKitchenPrinters()
    {
        // The range 11 to 20 lies outside 4 to 6, so all ten new rows get generic printer names.
        addPrinterRange(11, 20);
        RecordForm ds = ServerSync.findRequest("cafBtPrinters");
        DataRows rows = ds.loadResult();
        // With at least six loaded rows, the rows whose rid is 4, 5 and 6 are renamed to kitchen
        // rid-1, so rid 5 becomes kitchen 4. These are direct saves, not queued inserts.
        if(rows.size() >= 6)
        {
            ds.setSynced(true);
            for (int i=4; i<=6; i++)
            {
                int kitchenNumber = i-1;
                ds.setFromRow(rows.findRowEqual("rid", ""+i));
                ds.setColumnValue("ack", getString(R.string.kitchen)+" "+kitchenNumber);
                ds.setColumnValue("cafOdemeTurleri_rid", "1");
                ds.save(this);
            }
            ds.setSynced(false);
        }
    }

    public final void addPaymentAndKitchenPrinters()
    {
        RecordForm ds = ServerSync.findRequest("cafBtPrinters");
        ds.setSynced(true);
        ds.reset(this);
        ds.setColumnValue("ack", getString(R.string.payment));
        ds.setColumnValue("cafOdemeTurleri_rid", "1");
        // No reset comes between the two inserts; the second overwrites both columns, so the
        // kitchen row keeps nothing from the payment row.
        ds.fillInsertRequest();
        ds.setColumnValue("ack", getString(R.string.kitchen));
        ds.setColumnValue("cafOdemeTurleri_rid", "1");
        ds.fillInsertRequest();
        ds.setSynced(false);
    }

    public final void addPaymentTypes()
    {
        RecordForm ds = ServerSync.findRequest("cafPaymentTypes");
        ds.reset(this);
        ds.setSynced(true);
        int index = 0;
        int sortOrder = 0;
        // Every entry of the array becomes a payment type. Only the first gets showRecBal 1, and
        // sort orders run 10, 20, 30 in array order.
        for (String t: getResources().getStringArray(R.array.paymentTypes))
        {
            ds.setColumnValue("ack", t);
            if(index == 0)
                ds.setColumnValue("showRecBal", "1");
            else
                ds.setColumnValue("showRecBal", "0");
            index++;
            sortOrder = index * 10;
            ds.setColumnValue("sira", ""+sortOrder);
            ds.fillInsertRequest();
        }
        ds.setSynced(false);
    }

    public final void addExpenseTypes()
    {
        RecordForm ds = ServerSync.findRequest("cafExpenseTypes");
        ds.reset(this);
        ds.setSynced(true);
        for (String t: getResources().getStringArray(R.array.expensesArray))
        {
            // Each expense entry is "name/order"; for example, "Rent/20" gives the name Rent with
            // sort order 20. All rows get iType 3, and an entry without "/" would throw at [1].
            ds.setColumnValue("ack", t.split("/")[0]);
            ds.setColumnValue("sira", t.split("/")[1]);
            ds.setColumnValue("iType", "3");
            ds.fillInsertRequest();
        }
        ds.setSynced(false);
    }

    /**
     * Queues twelve default positions, each a name plus permission columns set to "1". Each block
     * starts with reset, so permissions never carry over from the position before it.
     */
    public final void addDefaultUserPositions()
    {
        RecordForm ds = ServerSync.findRequest("cafUserPos");
        ds.setSynced(true);
        ds.reset(this);
        ds.setColumnValue("ack", getString(R.string.position1));
        ds.setColumnValue("orderEntry", "1");
        ds.setColumnValue("changeDesc", "1");
        ds.setColumnValue("allowDeleteOrderLineKitchen", "1");
        ds.setColumnValue("allowDiscountForOrderLines", "1");
        ds.setColumnValue("allowDiscountForOrderTotal", "1");
        ds.setColumnValue("orderCancelation", "1");
        ds.setColumnValue("payment", "1");
        ds.setColumnValue("closedOrders", "1");
        ds.setColumnValue("changeTable", "1");
        ds.fillInsertRequest();

        ds.reset(this);
        ds.setColumnValue("ack", getString(R.string.kitchen));
        ds.setColumnValue("kitchen", "1");
        ds.fillInsertRequest();

        ds.reset(this);
        ds.setColumnValue("ack", getString(R.string.position3));
        ds.setColumnValue("orderEntry", "1");
        ds.setColumnValue("changeDesc", "1");
        ds.setColumnValue("allowDiscountForOrderLines", "1");
        ds.setColumnValue("allowDiscountForOrderTotal", "1");
        ds.setColumnValue("allowDeleteOrderLineKitchen", "1");
        ds.setColumnValue("closedOrders", "1");
        ds.setColumnValue("changeTable", "1");
        ds.fillInsertRequest();

        ds.reset(this);
        ds.setColumnValue("ack", getString(R.string.position4));
        ds.setColumnValue("orderEntry", "1");
        ds.setColumnValue("changeDesc", "1");
        ds.setColumnValue("allowDiscountForOrderLines", "1");
        ds.setColumnValue("allowDiscountForOrderTotal", "1");
        ds.setColumnValue("allowDeleteOrderLineKitchen", "1");
        ds.setColumnValue("payment", "1");
        ds.setColumnValue("closedOrders", "1");
        ds.setColumnValue("changeTable", "1");
        ds.fillInsertRequest();

        ds.reset(this);
        ds.setColumnValue("ack", getString(R.string.position5));
        ds.setColumnValue("orderCancelation", "1");
        ds.setColumnValue("payment", "1");
        ds.setColumnValue("changeTable", "1");
        ds.setColumnValue("allowDiscountForOrderLines", "1");
        ds.setColumnValue("allowDiscountForOrderTotal", "1");
        ds.fillInsertRequest();

        ds.reset(this);
        ds.setColumnValue("ack", getString(R.string.position6));
        ds.setColumnValue("payment", "1");
        ds.setColumnValue("changeTable", "1");
        ds.setColumnValue("allowDiscountForOrderLines", "1");
        ds.setColumnValue("allowDiscountForOrderTotal", "1");
        ds.fillInsertRequest();


        // This position gets report permissions only, with no order-entry or payment rights.
        ds.reset(this);
        ds.setColumnValue("ack", getString(R.string.position7));
        ds.setColumnValue("orderList", "1");
        ds.setColumnValue("dayEndReport", "1");
        ds.setColumnValue("summaryOfTheDay", "1");
        ds.setColumnValue("canceledOrders", "1");
        ds.setColumnValue("bestProfits", "1");
        ds.setColumnValue("bestSellerPiece", "1");
        ds.setColumnValue("bestSellerAmount", "1");
        ds.setColumnValue("dailySalesSimple", "1");
        ds.setColumnValue("dailySalesReport", "1");
        ds.setColumnValue("weeklySalesReport", "1");
        ds.setColumnValue("monthlySalesReport", "1");
        ds.setColumnValue("yearlySalesReport", "1");
        ds.setColumnValue("hourlySalesReport", "1");
        ds.setColumnValue("userSalesReport", "1");
        ds.setColumnValue("floorSalesReport", "1");
        ds.setColumnValue("dailyDiscountReport", "1");
        ds.setColumnValue("monthlyDiscountReport", "1");
        ds.setColumnValue("monthlyTaxReport", "1");
        ds.setColumnValue("yearlyTaxReport", "1");
        ds.setColumnValue("paymentTypeReport", "1");
        ds.setColumnValue("expensesReport", "1");
        ds.setColumnValue("dailyExpensesReport", "1");
        ds.setColumnValue("weeklyExpensesReport", "1");
        ds.setColumnValue("monthlyExpensesReport", "1");
        ds.setColumnValue("yearlyExpensesReport", "1");
        ds.setColumnValue("invoiceList", "1");
        ds.setColumnValue("customerSalesReport", "1");
        ds.setColumnValue("categorySalesReport", "1");
        ds.setColumnValue("deviceSalesReport", "1");
        ds.fillInsertRequest();

        ds.reset(this);
        ds.setColumnValue("ack", getString(R.string.position8));
        ds.setColumnValue("orderEntry", "1");
        ds.setColumnValue("changeDesc", "1");
        ds.setColumnValue("allowDiscountForOrderLines", "1");
        ds.setColumnValue("allowDiscountForOrderTotal", "1");
        ds.setColumnValue("allowDeleteOrderLineKitchen", "1");
        ds.setColumnValue("kitchen", "1");
        ds.setColumnValue("closedOrders", "1");
        ds.setColumnValue("changeTable", "1");
        ds.fillInsertRequest();

        ds.reset(this);
        ds.setColumnValue("ack", getString(R.string.position9));
        ds.setColumnValue("orderEntry", "1");
        ds.setColumnValue("changeDesc", "1");
        ds.setColumnValue("allowDiscountForOrderLines", "1");
        ds.setColumnValue("allowDiscountForOrderTotal", "1");
        ds.setColumnValue("allowDeleteOrderLineKitchen", "1");
        ds.setColumnValue("orderCancelation", "1");
        ds.setColumnValue("payment", "1");
        ds.setColumnValue("summaryOfTheDay", "1");
        ds.setColumnValue("closedOrders", "1");
        ds.setColumnValue("changeTable", "1");
        ds.fillInsertRequest();

        ds.reset(this);
        ds.setColumnValue("ack", getString(R.string.position10));
        ds.setColumnValue("orderEntry", "1");
        ds.setColumnValue("changeDesc", "1");
        ds.setColumnValue("allowDiscountForOrderLines", "1");
        ds.setColumnValue("allowDiscountForOrderTotal", "1");
        ds.setColumnValue("allowDeleteOrderLineKitchen", "1");
        ds.setColumnValue("orderCancelation", "1");
        ds.setColumnValue("payment", "1");
        ds.setColumnValue("summaryOfTheDay", "1");
        ds.setColumnValue("kitchen", "1");
        ds.setColumnValue("closedOrders", "1");
        ds.setColumnValue("changeTable", "1");
        ds.fillInsertRequest();

        ds.reset(this);
        ds.setColumnValue("ack", getString(R.string.position11));
        ds.setColumnValue("orderEntry", "1");
        ds.setColumnValue("changeDesc", "1");
        ds.setColumnValue("allowDiscountForOrderLines", "1");
        ds.setColumnValue("allowDiscountForOrderTotal", "1");
        ds.setColumnValue("allowDeleteOrderLineKitchen", "1");
        ds.setColumnValue("orderCancelation", "1");
        ds.setColumnValue("closedOrders", "1");
        ds.setColumnValue("changeTable", "1");
        ds.fillInsertRequest();

        ds.reset(this);
        // The take-away position uses the cus-prefixed variants of the order permissions, plus the
        // shared kitchen line-delete and closed-orders rights.
        ds.setColumnValue("ack", getString(R.string.take_away_order));
        ds.setColumnValue("cusOrderEntry", "1");
        ds.setColumnValue("cusChangeDesc", "1");
        ds.setColumnValue("cusAllowDiscountForOrderLines", "1");
        ds.setColumnValue("cusAllowDiscountForOrderTotal", "1");
        ds.setColumnValue("allowDeleteOrderLineKitchen", "1");
        ds.setColumnValue("cusOrderCancelation", "1");
        ds.setColumnValue("cusPayment", "1");
        ds.setColumnValue("closedOrders", "1");
        ds.fillInsertRequest();
        ds.setSynced(false);
    }

    /**
     * Queues one position named positionName, with each listed permission column set to "1". An
     * empty permissions array gives a position with a name only.
     */
    public final void addUserPosition(String positionName, String[] permissions)
    {
        RecordForm ds = ServerSync.findRequest("cafUserPos");
        ds.setSynced(true);
        ds.reset(this);
        ds.setColumnValue("ack", positionName);
        for (String permission : permissions)
        {
            ds.setColumnValue(permission, "1");
        }
        ds.fillInsertRequest();
        ds.setSynced(false);
    }

//#########  Aux ###########

    public static CheckBox getOrderTimeCheckBox(main m)
    {
        return m.orderTimeCheckBox;
    }

    public static EditText getOrderHourEdit(main m)
    {
        return m.orderHourEdit;
    }

    public static EditText getOrderMinuteEdit(main m)
    {
        return m.orderMinuteEdit;
    }

    public static Lock getSetupLock()
    {
        return setupLock;
    }

    public static void runAddPaymentTypes(main m)
    {
        m.addPaymentTypes();
    }

    public static void runAddExpenseTypes(main m)
    {
        m.addExpenseTypes();
    }

    public static void runClearCachedTables(main m)
    {
        m.clearCachedTables();
    }

    /**
     * Syncs the pending inserts. Only without an error is the cached "menu" table removed and the
     * screen rebuilt, so the grid reloads the menu from the server.
     */
    public final void reloadMenu()
    {
        new ServerSync().syncThenFlagged(this, false,
            new ServerSync.SyncCallback()
            {
                @Override
                public void onComplete()
                {
                    if(!ServerSync.getHasError())
                    {
                        ServerSync.getDataStore().removeTable("menu");
                        resetRootView();
                    }
                }
            }
        );
    }

//#########  Events ###########

    @Override
    public void onActivityCreated()
    {
        // Configuration runs after super, so the base activity is set up before the static colours
        // and URLs are overwritten.
        super.onActivityCreated();
        initAppConfig();
        fetchPushToken();
    }

    @Override
    public void onDestroy()
    {
        // The purchase manager is released before super.onDestroy, while the activity is still
        // valid.
        InAppPurchaseManager.getInstance(getApplication()).release();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restores purchases each time the activity returns to the foreground; scheduleSync skips
        // this while no role is set.
        scheduleSync();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // On the setup form no grid exists, so nothing is refreshed.
        if(menuView == null)
            return;
        // The adapter is refreshed so changes made in other screens show when the user returns,
        // then stale report pages are cleared.
        DataTableAdapter menuAdapter = (DataTableAdapter)menuView.getAdapter();
        menuAdapter.refresh();
        ReportSetup.clearStalePages(this);
    }

}
