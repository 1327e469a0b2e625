/*
 * Adds a report button at the start of each customer row when at least one report flag on main is
 * set, and leaves the rest of the row to the base getView. Tapping the button builds a fresh menu
 * of the enabled reports and runs the chosen one for that row's rid.
 */
package biz.taldarel.caferestoran;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import biz.taldarel.lib.BaseActivity;

import app.entity.view.ColorTheme;
import app.entity.view.DataRows;
import app.entity.view.RecordForm;
import app.entity.view.ReportActivity;
import app.entity.view.TableRowView;

public class adapterCustomers extends ReportActivity {
    public adapterCustomers(Context context, RecordForm e){
        super(context,e);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        View view = super.getView(position, convertView, parent);
        // The nine flags checked here are the same nine that add menu rows, so the button appears
        // exactly when its menu would have at least one entry; index 0 places it before the row's
        // other cells.
        if(main.canCustomerReport || main.orderListEnabled || main.invoiceListEnabled || main.invoiceListDetailedEnabled || main.bestSellersAmountEnabled || main.categorySalesReportEnabled || main.monthlySalesReportEnabled || main.yearlySalesReportEnabled || main.paymentTypeReportEnabled)
            ((TableRowView)view).getRow().addView(createReportButton(position),0);
        return view;
    }

    public ImageView createReportButton(final int position){
        ImageView imgView = ColorTheme.createImageView(getContext(), R.drawable.white_presset);
        imgView.setImageResource(R.drawable.ic_report_black);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on every tap, so the current flag values are used each time.
                final DataRows menu = new DataRows().setColumns(new String[]{"rid", "ack", "res"});

                BaseActivity act = (BaseActivity) getContext();
                if(main.canCustomerReport)
                    menu.addRow(new String[]{"cafCustomerReport", act.getString(R.string.customer_sales_report), "2131230927"});
                if(main.orderListEnabled)
                    menu.addRow(new String[]{"cafOrderList", act.getString(R.string.order_list), "2131230927"});
                if(main.invoiceListEnabled)
                    menu.addRow(new String[]{"cafInvoiceList1", act.getString(R.string.invoice_list), "2131230927"});
                if(main.invoiceListDetailedEnabled)
                    menu.addRow(new String[]{"cafInvoiceList2", act.getString(R.string.invoice_list_detailed), "2131230927"});

                if(main.categorySalesReportEnabled) menu.addRow(new String[]{"cafCategorySalesReport",act.getString(R.string.category_sales_report),"2131230954"});
                if(main.bestSellersAmountEnabled) menu.addRow(new String[]{"cafBestSellersAmount",act.getString(R.string.best_sellers_amount),"2131230954"});
                if(main.monthlySalesReportEnabled) menu.addRow(new String[]{"cafOrderMonthly",act.getString(R.string.monthly_Sales_Report),"2131230954"});
                if(main.yearlySalesReportEnabled) menu.addRow(new String[]{"cafOrderYearly",act.getString(R.string.yearly_Sales_Report),"2131230954"});
                if(main.paymentTypeReportEnabled) menu.addRow(new String[]{"cafOrderRepPT",act.getString(R.string.payment_type_report),"2131230954"});

                // The row's rid and ack are read at tap time, using the position captured when the
                // button was created.
                final String rid=getData().getValue(position, "rid");
                BaseActivity.contextMenu(act, menu,  getData().getValue(position, "ack"),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView parent, View v, int position1, long id) {
                                Bundle b=menu.getRowBundle(position1);
                                if(b ==null) return;
                                // The order list has its own entry point; every other entry is a
                                // report id passed along with the customer rid.
                                final String sRid=b.getString("rid","");
                                if(sRid.equals("cafOrderList")){
                                    detailCustomerActivity.callOrderList(act, rid);
                                }else
                                    detailCustomerActivity.callReportWithMasItems_rid(act, sRid, rid);
                            }
                        });
            }
        });
        return imgView;
    }

}
