/*
 * Customer detail screen that adds report and list shortcuts to the options menu once a saved
 * customer is shown, then opens the matching list screens filtered by the customer's record id.
 * Menu items are created in onCreateOptionsMenu and matched by reference in onOptionsItemSelected.
 * An item whose feature flag is off stays null and is never matched. The static helpers build
 * intents that carry an entity name, a "resetFilters" flag and filter extras. Every launch goes
 * through callIntent, which detailLogsActivity also uses, so a failed start shows a toast and the
 * screen keeps running.
 */
package biz.taldarel.caferestoran;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import biz.taldarel.lib.dDetailActivity;

import app.entity.view.RecordForm;
import app.entity.view.FieldDef;

public class detailCustomerActivity extends dDetailActivity
{    
    public MenuItem customerReportItem, orderListItem, invoiceListItem, categorySalesItem, monthlySalesItem, yearlySalesItem, paymentTypeItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Items are only added for a record that already has an id, so none of the report actions
        // can run with an empty customer id.
        if(getBaseEntity() != null && !getBaseEntity().getRecordId().equals("")) {
            if(main.canCustomerReport)
            	customerReportItem = menu.add(R.string.customer_sales_report);
            
            if(main.orderListEnabled)
            	orderListItem = menu.add(R.string.order_list);
            
            if(main.invoiceListEnabled)
            	invoiceListItem = menu.add(R.string.invoice_list);
                      
            if(main.categorySalesReportEnabled)
	            categorySalesItem = menu.add(R.string.category_sales_report);
            
            if(main.monthlySalesReportEnabled)
            	monthlySalesItem = menu.add(R.string.monthly_Sales_Report);
            	
            if(main.yearlySalesReportEnabled)
            	yearlySalesItem = menu.add(R.string.yearly_Sales_Report);
            	
            if(main.paymentTypeReportEnabled)
            	paymentTypeItem = menu.add(R.string.payment_type_report);
        }
        
        // The base class still adds its own items and decides the return value.
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Fields are compared by reference, so a selected item that matches none of them falls
        // through to the base handler.
        if(item == customerReportItem) {
            openReport("cafCustomerReport");
            return true;
        }
        else if(item == orderListItem) {
            // The order list takes the customer id directly as its "customer" filter rather than
            // going through callReportWithMasItems_rid.
            callOrderList(this, getBaseEntity().getRecordId());
            return true;
        }
        else if(item == invoiceListItem) {
        	openReport("cafInvoiceList1");
        	return true;
        }
        else if (item == categorySalesItem) {
        	openReport("cafCategorySalesReport");
        	return true;
        }
        else if(item == monthlySalesItem){
        	openReport("cafOrderMonthly");
        	return true;
        }
        else if(item == yearlySalesItem){
        	openReport("cafOrderYearly");
        	return true;
        }
        else if(item == paymentTypeItem){
        	openReport("cafOrderRepPT");
        	return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }
    
    /**
     * Opens the named report filtered to the current record id. getBaseEntity() is non-null here
     * because the items that call this exist only for a saved record.
     */
    public final void openReport(String entityName)
    {
    	callReportWithMasItems_rid(this, entityName, getBaseEntity().getRecordId());
    }

    public static void callOrderList(Context context, String customer)
    {
    	callIntent(context, newOrderListIntent(context, customer));
    }
    
    /**
     * Builds the order-list intent with an empty "date1". For customer "42" the extras are
     * entityName cafOrderList, resetFilters "1", date1 "" and customer "42". The three-argument
     * overload passes "" and may overwrite these extras afterwards.
     */
    public static Intent newOrderListIntent(Context context, String customer)
    {
        Intent intent = new Intent(context, orderListActivity.class);
        intent.putExtra("entityName", "cafOrderList");
        intent.putExtra("resetFilters", "1");
        intent.putExtra("date1", "");
        intent.putExtra("customer", customer);
        return intent;
    }

    /**
     * Maps report parameters onto order-list extras by position: params1[i] is read and written as
     * arr2[i], so both arrays must keep the same length and order. Empty values are skipped and
     * keep the defaults from newOrderListIntent. For example, a_masItems_rid "7" becomes customer
     * "7".
     */
    public static void callOrderList(Context context, RecordForm baseEntity, Bundle params)
    {
    	String[] params1 = {"a_start", "a_end", "a_masItems_rid", "cafOdemeTurleri_rid", "delivery_masItems_rid"}, arr2 = {"date1", "date2", "customer", "cafOdemeTurleri_rid", "delivery_masItems_rid"};
    	
    	Intent intent = newOrderListIntent(context, "");
    	
    	for(int i = 0; i < params1.length; i++) {
            String val = resolveParam(params1[i], baseEntity, params);
            if(!val.equals("")) {
                // A payment type of "0" adds no payment-type filter; it sets "closedStatus" to "1"
                // instead.
                if(val.equals("0") && arr2[i].equals("cafOdemeTurleri_rid"))
                    intent.putExtra("closedStatus", "1");
                else
                    intent.putExtra(arr2[i], val);
            }
        }
    	
    	callIntent(context, intent);
    }
    
    /**
     * Looks in the bundle first, then in the entity's multi-columns, so a non-empty bundle value
     * always wins. It returns "" when neither source has the name, and callers treat that as not
     * set. params must be non-null.
     */
    public static String resolveParam(String name, RecordForm baseEntity, Bundle params){
    	String res = params.getString(name, "");
    	if(!res.equals(""))
            return res;
    	
        FieldDef param = baseEntity.findMultiColumn(name);
        if(param != null)
            return param.getCurrentValue();

        return "";
    }
    
    /**
     * Chooses the filter keys by report name. The sales reports get an empty "a_start" plus the id
     * as "a_masItems_rid". The invoice lists get an empty "date1" plus the id as "customer". Any
     * other name falls back to "bastar" and "masItems_rid", so a new report needs its own branch
     * here if it uses other keys.
     */
    public static void callReportWithMasItems_rid(Context context, String entityName, String masItems_rid){
        Intent intent = new Intent(context, newListActivity.class);
        intent.putExtra("entityName", entityName);
        intent.putExtra("resetFilters", "1");
        
        if(entityName.equals("cafOrderRepPT") || entityName.equals("cafCustomerReport") || entityName.equals("cafOrderMonthly") || entityName.equals("cafOrderYearly") || entityName.equals("cafBestSellersAmount") || entityName.equals("cafCategorySalesReport"))
        {
        	intent.putExtra("a_start", "");
        	intent.putExtra("a_masItems_rid", masItems_rid);
        }
        else if(entityName.equals("cafInvoiceList1") || entityName.equals("cafInvoiceList2"))
        {
        	intent.putExtra("date1", "");
        	intent.putExtra("customer", masItems_rid);
        }
        else
        {
        	intent.putExtra("bastar", "");
        	intent.putExtra("masItems_rid", masItems_rid);
        }
        
        callIntent(context, intent);
    }
    
    public static void callIntent(Context context, Intent intent)
    {
        // Any exception from startActivity, such as an unregistered activity, is caught and shown
        // as a long toast with its message, so callers never see the failure.
        try
        {
            context.startActivity(intent);
        }
        catch (Exception ex)
        {
            Toast.makeText(context, context.getString(2131755565) + " - " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
