/*
 * Maps page names sent by the data system to builder calls and connects that mapping to
 * ServerSync. registerPageHandlers installs a lookup whose findItem calls createPage, so a page
 * requested by name is built by one of the factory classes and added to the pending list.
 * clearStalePages later runs in the background: it removes data-store entries for pending pages
 * that are not flat, and clears the pending list when the queue is inconsistent. setModulePrefixes
 * and registerJsonHandler pass fixed settings to ServerSync. Shared state is reached only through
 * ServerSync's static calls; this class declares no fields of its own.
 */
package app.menu;

import android.app.Activity;

import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.dMainActivity;

import app.entity.view.UiTask;
import app.entity.view.RecordForm;
import app.entity.view.ApiRequest;
import app.entity.view.DataRows;

import java.util.List;


/**
 * Only static methods are declared here, so callers use the class name. Because the class is
 * abstract it cannot be created directly.
 */
public abstract class  ReportSetup  extends ServerSync
{


  //------------------------------------------------------------------------------------
  //      Function:                   createPage()
  //        Public:                               Static
  //       Returns:                       RecordForm
  //     Arguments:             BaseActivity act, String pageName
  //       Summary:         Create the page requested by the data system
  //               :    and add it to the pending pages; null for an unknown name
  //------------------------------------------------------------------------------------
  public static RecordForm createPage( BaseActivity act, String pageName )
  {
    RecordForm p = null; // page to return
    // Names are matched case-sensitively. The prefix test runs first, so any name beginning with
    // cafKitchen goes to KitchenReports and never reaches the switch. A null name throws
    // NullPointerException at this call.
    if( pageName.startsWith("cafKitchen") )
      p=KitchenReports.createKitchen(act, pageName );
    else
    switch( pageName )
    {

      case "cafUserPosList":   p = ScreenDefinitions.createUserPosListScreen(act); break;
      case "cafUserPos":       p = ScreenDefinitions.createUserPosScreen(act); break;
      case "cafUserPosForTheUser":    p = ScreenDefinitions.createMyUserPosScreen(act); break;
      // masUsersList builds the users screen, while masUsers (below) builds the picker screen.
      // Match the exact string when adding or moving cases.
      case "masUsersList":    p = ScreenDefinitions.createUsersScreen(act); break;
      case "masCustomerList": p = ScreenDefinitions.createCustomerListScreen(act); break;
      case "masCustomers":    p = ScreenDefinitions.createCustomerScreen(act); break;
      case "masDeliveryPersonList": p = ScreenDefinitions.createDeliveryPersonListScreen(act); break;
      case "masDeliveryPersons":    p = ScreenDefinitions.createDeliveryPersonScreen(act); break;
      case "masDeliveryUsers": p = ScreenDefinitions.createDeliveryUsersScreen(act); break;
      case "masUsers":         p = ScreenDefinitions.createUserPosPickerScreen(act); break;
      case "masLogs":          p = ScreenDefinitions.createLogsScreen(act); break;
      case "cafCategoryList":  p = ScreenDefinitions.createCategoryListScreen(act); break;
      case "cafCategories":    p = ScreenDefinitions.createCategoriesScreen(act); break;
      case "cafMenuList":      p = ScreenDefinitions.createMenuListScreen(act); break;
      case "cafMenu":          p = ScreenDefinitions.createMenuScreen(act); break;
      case "cafMenuListSimple": p = ScreenDefinitions.createSimpleMenuListScreen(act); break;
      // These three printing names use PrinterSettings, not ScreenDefinitions.
      case "cafPrintList":     p = PrinterSettings.buildPrintListSettings(act); break;
      case "cafPrint":         p = PrinterSettings.buildPrintSettings(act); break;
      case "cafBtPrinters":    p = PrinterSettings.buildPrinterSettings(act); break;
      case "cafPaymentTypes":       p = ScreenDefinitions.createPaymentTypesScreen(act); break;
      case "cafPaymentTypeList":    p = ScreenDefinitions.createPaymentTypeListScreen(act); break;
      case "cafSettings":           p = OrderSchemas.buildCafSettings(act); break;
      case "cafCustomerReport":     p=ReportFactory2.customerSalesReport(act); break;
      case "cafUsersSalesReport":   p=ReportFactory2.usersSalesReport(act); break;
      // Product reports come from ReportFactory; most other reports come from ReportFactory2.
      case "cafProductReport":      p=ReportFactory.createProductsReport(act); break;
      case "cafOrderWeekly":        p=ReportFactory2.weeklySalesReport(act); break;
      case "cafOrderDaily":         p=ReportFactory2.dailySalesReport(act); break;
      case "cafOrderDailySimple":   p=ReportFactory2.dailySimpleSalesReport(act); break;
      case "cafSummaryOfTheDay":    p=ReportFactory2.summaryOfDayReport(act); break;
      case "cafOrderMonthly":       p=ReportFactory2.monthlySalesReport(act); break;
      case "cafOrderYearly":        p=ReportFactory2.yearlySalesReport(act); break;
      case "cafDayEndReport":       p=ReportFactory2.dayEndReport(act); break;
      case "cafOrderCustomer":      p=OrderSchemas.buildCustomerOrders(act); break;
      case "cafCategorySalesReport": p=ReportFactory2.categorySalesReport(act); break;
      case "cafOrderTables":        p=OrderSchemas.buildOrderTables(act); break;
      case "cafOrderRepUsrPT":      p=ReportFactory2.userAndPaymentReport(act); break;
      case "cafOrderRepPT":         p=ReportFactory2.paymentTypeReport(act); break;
      case "cafOrderRepDelPT":      p=ReportFactory2.deliveryPersonReport(act); break;
      case "cafOrderRepFloorsAndTables": p=ReportFactory2.floorsAndTablesReport(act); break;
      case "cafDailySalesAndExpensesReport"  : p=ReportFactory2.dailySalesAndExpensesReport(act); break;
      case "cafTablesAnd": p=ScreenDefinitions.createTablesScreen(act); break;
      case "cafHourlySalesReport"  : p=ReportFactory2.hourlySalesReport(act); break;
      case "cafOrderInApp" : p=ReportFactory2.orderInAppReport(act); break;
      // Sales report screens
      case "cafDailyDiscountReport"  : p=ReportFactory2.dailyDiscountReport(act); break;
      case "cafDailyTaxReport"  : p=ReportFactory2.dailyTaxReport(act); break;
      case "cafWeeklySalesAndExpensesReport"  : p=ReportFactory2.weeklySalesAndExpensesReport(act); break;
      case "cafMonthlySalesAndExpensesReport"  : p=ReportFactory2.monthlySalesAndExpensesReport(act); break;
      case "cafYearlySalesAndExpensesReport"  : p=ReportFactory2.yearlySalesAndExpensesReport(act); break;
      case "cafMonthlyDiscountReport"  : p=ReportFactory2.monthlyDiscountReport(act); break;
      case "cafMonthlyTaxReport"  : p=ReportFactory2.monthlyTaxReport(act); break;
      case "cafYearlyTaxReport"  : p=ReportFactory2.yearlyTaxReport(act); break;
      case "cafDiscountDetailsReport"  : p=ReportFactory2.discountDetailsReport(act); break;
      case "cafTaxRateDetailsReport"  : p=ReportFactory2.taxRateDetailsReport(act); break;
      case "cafClosedOrders"  : p=ReportFactory2.closedOrdersReport(act); break;
      case "cafCanceledOrders"  : p=ReportFactory2.canceledOrdersReport(act); break;
      case "cafOrderList"  : p=ReportFactory2.orderListReport(act); break;
      case "cafOrders": p=OrderSchemas.buildOrders(act); break;
      case "cafOrderDetails": p=OrderSchemas.buildOrderDetails(act); break;
      case "cafOrderDevice": p=ReportFactory2.deviceOrderReport(act); break;
      case "cafOrdersToBeDelivered": p=ReportFactory2.ordersToBeDeliveredReport(act); break;
      case "cafMonthlyUsage" : p=ReportFactory2.monthlyUsageReport(act); break;
      case "cafInvoiceList1" : p=ReportFactory2.invoiceList1Report(act); break;
      case "cafInvoiceList2" : p=ReportFactory2.invoiceList2Report(act); break;
      case "cafInvoiceList3" : p=ReportFactory2.invoiceList3Report(act); break;
      case "cafBestSellersQuantity" : p=ReportFactory2.bestSellersQuantityReport(act); break;
      case "cafBestSellersAmount"   : p=ReportFactory2.bestSellersAmountReport(act); break;
      case "cafBestProfits"         : p=ReportFactory2.bestProfitsReport(act); break;
      case "cafBestCustomers"       : p=ReportFactory2.bestCustomersReport(act); break;
      case "cafDaysOfWeekSalesReport": p=ReportFactory2.daysOfWeekSalesReport(act); break;
      // The inventory and product-list names also use ReportFactory.
      case "cafInventoryAnd": p=ReportFactory.createInventory(act); break;
      case "cafInventoryRemaining" : p=ReportFactory.createRemainingInventory(act); break;
      case "cafInventoryWarning"   : p=ReportFactory.createInventoryWarning(act); break;
      case "cafInventoryTransactions"   : p=ReportFactory.createInventoryTransactions(act); break;
      case "cafProductList"   : p=ReportFactory.createProductList(act); break;

      // expenses reports.
      case "cafExpensesReport": p=ExpenseReports.expensesReport(act); break;
      case "cafExpenseTypesList": p=ExpenseReports.expenseTypesList(act); break;
      case "cafExpensesDaily": p=ExpenseReports.expensesDaily(act); break;
      case "cafExpensesMonthlyTax": p=ExpenseReports.expensesMonthlyTax(act); break;
      case "cafExpensesYearlyTax": p=ExpenseReports.expensesYearlyTax(act); break;
      case "cafExpensesWeekly": p=ExpenseReports.expensesWeekly(act); break;
      case "cafExpensesMonthly": p=ExpenseReports.expensesMonthly(act); break;
      case "cafExpensesYearly": p=ExpenseReports.expensesYearly(act); break;
      case "cafExpenseTypes": p=ExpenseReports.expenseTypes(act); break;
      case "cafExpensesAnd": p=ExpenseReports.expensesAnd(act); break;
      // The supplier names start with mas, but ExpenseReports builds them like the caf expense
      // pages.
      case "masSuppliers": p = ExpenseReports.suppliers(act); break;
      case "masSupplierList": p = ExpenseReports.supplierList(act); break;

      case "cafFloors" : p=ScreenDefinitions.createFloorsScreen(act); break;
      case "cafFloorList" : p=ScreenDefinitions.createFloorListScreen(act); break;
      case "cafReadyDesc" : p=ScreenDefinitions.createReadyDescScreen(act); break;
      case "cafReadyDescList" : p=ScreenDefinitions.createReadyDescListScreen(act); break;
      case "cafTableList" : p=ScreenDefinitions.createTableListScreen(act); break;

      // An unknown name leaves p null, so the method returns null and queues nothing.
      default :
    }
    // Only a page that was actually built is queued. Each successful call queues the page it has
    // just built.
    if( p != null )
      ServerSync.addPending( p );
    return p;
  }

  //------------------------------------------------------------------------------------
  //      Function:                   setModulePrefixes()
  //          Type:                          Public Static
  //       Returns:                                          None
  //     Arguments:                   [NONE]
  //       Summary:         Passes the module prefixes 'mas' and 'caf' to the framework.
  //------------------------------------------------------------------------------------
  public static void setModulePrefixes() {
    // Each prefix is in single quotes and separated by a comma. These are the same two prefixes
    // that every case label in createPage starts with.
    String prefixes = "'mas','caf'";
    ServerSync.createDeSimple(prefixes);
  }



  //------------------------------------------------------------------------------------
  //      Function:                   clearStalePages()
  //       Returns:                                          Void
  //     Arguments:         Activity act
  //       Summary:         In the background, removes every pending page that is not
  //               :    flat from the data store, then clears the pending pages if
  //               :    the queue is not consistent.
  //------------------------------------------------------------------------------------
  public static void clearStalePages(Activity act )
  {
    // The work runs in runInBackground, started by execute rather than inline in this method.
    new UiTask(act)
    {
      @Override
      public void runInBackground()
      {
        // The list is read once before the loop, and the loop does not change it.
        final List<RecordForm> allPages = ServerSync.getPendingItems();
        int i; RecordForm p;
        // The loop runs from the last page to the first.
        for( i=allPages.size()-1; i>-1; i-- )
        {  p=allPages.get( i );
          // Only the data-store entry under the page's name is removed. The page itself stays in
          // the pending list.
          if( ! p.getFlat() )
            ServerSync.getDataStore().remove( p.getName() );
        }
        // This check runs after the removals, and the pending pages are cleared only when the
        // queue is reported as inconsistent.
        if( ! ServerSync.isQueueConsistent() )
          ServerSync.clearPending();
      }
    }.execute();
  }

  //------------------------------------------------------------------------------------
  //      Function:                   registerPageHandlers()
  //        Public:                               Static
  //       Summary:         Sets the project id and the login setting and registers
  //               :    the lookup that builds pages and option lists by name.
  //------------------------------------------------------------------------------------
  public static  void registerPageHandlers(final BaseActivity baseActivity )
  {
    // A fixed project id string is set before the lookup is installed.
    ServerSync.setProjectId("38");
    // Login is remembered only when the position string is exactly "0". A null position would
    // throw NullPointerException here.
    ServerSync.setRememberLogin( ServerSync.getPosition().equals("0") );
    // Both lookup methods choose the activity when they are called, not when they are registered.
    // They prefer dMainActivity's instance if one exists and otherwise fall back to the activity
    // passed here.
    ServerSync.setDataLookup(new ServerSync.DataLookup() {
      @Override
      public DataRows findScalar( final String pick ) {
        // Picks that are not local return null. Local picks are built by MenuConfig under the same
        // name.
        return DataRows.isLocal(pick) ? MenuConfig.buildOptionsByName(dMainActivity.getInstance() != null ? dMainActivity.getInstance() : baseActivity, pick ) : null;
      }

      @Override
      public RecordForm findItem( final String leaf ) {
        // This goes through createPage, so pages found here are queued as pending, and an unknown
        // leaf yields null.
        return createPage(dMainActivity.getInstance() != null ? dMainActivity.getInstance() : baseActivity, leaf);
      }
    }
    );
  }

  //---------------------------------------------------

  // Queues a "getJson" request.
  public static void registerJsonHandler() {
    // A new request is built on each call, so calling this twice queues two requests.
    ServerSync.enqueue(new ApiRequest( "getJson"));
  }
}
