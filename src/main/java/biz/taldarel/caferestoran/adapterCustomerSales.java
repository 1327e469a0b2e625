/*
 * Customer sales grid report with phone, last update, amount and not-closed columns, plus a report
 * icon on each row. Tapping the icon opens a context menu of the reports enabled by flags on main.
 * That menu is built once and cached in reportMenu, and the chosen report runs for the row's
 * masItems_rid. When order lists are enabled, the amount and not-closed cells become links to the
 * customer's order list.
 */
package biz.taldarel.caferestoran;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableRow;
import android.widget.TextView;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;

import app.entity.view.DataRows;
import app.entity.view.FieldDef;
import app.entity.view.RecordForm;

public class adapterCustomerSales extends adapterGridReport {
    /**
     * Cached report menu with columns rid, ack and res; null until buildReportMenu first runs.
     */
    public DataRows reportMenu=null;
    public adapterCustomerSales(Context context, RecordForm e) {
        super(context, e);
        columns.add(e.findField("phone1"));
        columns.add(e.findField("lastUpdate"));
        columns.add(e.findField("amount"));
        columns.add(e.findField("notClosed"));
        setImgRes(R.drawable.ic_report_white);
    }

    @Override
    public void imgClick(Bundle a) {
        // Rows without a masItems_rid get no menu.
        final String masItems_rid=a.getString("masItems_rid","");
        if(masItems_rid.equals("")) return;
        buildReportMenu();

        // The menu title is the row's ack-field value; the chosen menu row's rid names the report
        // to run for this customer.
        BaseActivity.contextMenu((BaseActivity)getContext(),
                reportMenu, a.getString(getAckField(),""),
        new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                Bundle b=reportMenu.getRowBundle(position);
                if(b ==null) return;
                String sRid=b.getString("rid","0");

                detailCustomerActivity.callReportWithMasItems_rid(getContext(),sRid,masItems_rid);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onRenderRow(FieldDef fi, Bundle a, TextView val, TextView lbl, TableRow tableRow) {
        // Base rendering runs first so the overrides below replace its text and add a click
        // handler.
        super.onRenderRow(fi, a, val, lbl, tableRow);
        if(main.orderListEnabled) {
            if (fi.getName().equals("amount")) {
                AppUtils.setBackgroundRes(val, R.drawable.white_presset);
                // The cell shows the document icon and the field label in place of the rendered
                // value.
                val.setText(AppUtils.documentIcon+" "+fi.getLabel());
                val.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailCustomerActivity.callIntent(getContext(), detailCustomerActivity.newOrderListIntent(getContext(),a.getString("masItems_rid","")));
                    }
                });
            } else if (fi.getName().equals("notClosed")) {
                AppUtils.setBackgroundRes(val, R.drawable.white_presset);
                val.setText(AppUtils.documentIcon+" "+fi.getLabel());
                val.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = detailCustomerActivity.newOrderListIntent(getContext(),a.getString("masItems_rid",""));
                        // Opens the same order list as the amount cell, filtered with closedStatus
                        // "1".
                        intent.putExtra("closedStatus","1");
                        detailCustomerActivity.callIntent(getContext(), intent);
                    }
                });
            }
        }
    }

    /**
     * Built only on the first call, and later calls reuse the same rows, so flag values are read
     * once per adapter. Rows are added in the order listed, and each disabled flag omits its row.
     */
    public final void buildReportMenu(){
        if(reportMenu!=null) return;
        reportMenu=new DataRows("dtCM-" + getClass().getName());
        reportMenu.setColumns(new String[]{"rid", "ack","res"});

        if(main.paymentTypeReportEnabled) reportMenu.addRow(new String[]{"cafOrderRepPT",getContext().getString(R.string.payment_type_report),"2131230954"});
        if(main.categorySalesReportEnabled) reportMenu.addRow(new String[]{"cafCategorySalesReport",getContext().getString(R.string.category_sales_report),"2131230954"});
        if(main.bestSellersAmountEnabled) reportMenu.addRow(new String[]{"cafBestSellersAmount",getContext().getString(R.string.best_sellers_amount),"2131230954"});
        if(main.monthlySalesReportEnabled) reportMenu.addRow(new String[]{"cafOrderMonthly",getContext().getString(R.string.monthly_Sales_Report),"2131230954"});
        if(main.yearlySalesReportEnabled) reportMenu.addRow(new String[]{"cafOrderYearly",getContext().getString(R.string.yearly_Sales_Report),"2131230954"});
        if(main.invoiceListEnabled) reportMenu.addRow(new String[]{"cafInvoiceList1",getContext().getString(R.string.invoice_list),"2131230927"});
        if(main.invoiceListDetailedEnabled) reportMenu.addRow(new String[]{"cafInvoiceList2",getContext().getString(R.string.invoice_list_detailed),"2131230927"});


    }
}
