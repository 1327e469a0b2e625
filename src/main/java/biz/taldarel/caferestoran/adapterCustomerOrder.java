/*
 * Renders each customer order as a vertical card built from one table. The card holds id, date and
 * total; customer details with call, activity-log, change-table, print and share buttons; creator
 * and state; last update and invoice; optional notes and ready time; product-type lines; and a
 * tappable delivery-person row. Row data is read as a Bundle from getData(), and the top rows are
 * colored by invoice and status. Button clicks cast the context to orderCustomerActivity or
 * BaseActivity, or set orderTableActivity's static print fields, so the adapter relies on being
 * hosted by such an activity.
 */
package biz.taldarel.caferestoran;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

import app.menu.KitchenReports;

import app.entity.view.ColorTheme;
import app.entity.view.DataTableAdapter;
import app.entity.view.FormBuilder;
import app.entity.view.RecordForm;

public class adapterCustomerOrder extends DataTableAdapter {
    /**
     * Prefixed to the order total; stays empty if the print-settings lookup in the constructor
     * fails.
     */
    public String currencySymbol="";
    /**
     * Pixel values converted from 10dp, used as side and bottom padding on most cells.
     */
    public int horizontalPadding = AppUtils.dpToPx(getContext(),10),bottomPadding = AppUtils.dpToPx(getContext(),10);
    /**
     * Language code of the hosting activity; "ar" and "iw" suppress the two-column span on the
     * delivery cells.
     */
    public String language="";

    public adapterCustomerOrder(Context context,RecordForm e){
        super(context,e);
        // Any exception from the activity cast or the data-store lookup is swallowed, leaving
        // language and currencySymbol empty; the symbol is read from row 0 of the cafPrint table.
        try {
            language = ((BaseActivity) getContext()).getLanguage();

            currencySymbol = ServerSync.getDataStore().getTable("cafPrint").getValue(0, "currencySymbol");
        }catch (Exception ex){}
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout view;

        // A recycled view is cleared of all children because the whole card is rebuilt from the
        // row data on every call; a new container is made vertical.
        if(convertView!=null) {
            view = (LinearLayout) convertView;
            view.removeAllViews();
        }
        else {
            view = new LinearLayout(getContext());
            view.setOrientation(LinearLayout.VERTICAL);
        }

        Bundle a = getData().getRowBundle(position);
        // A missing row yields the empty container instead of an error.
        if(a == null) return view;

        String status="";
        status=a.getString("status","");

        TableLayout tL = AppUtils.createTableLayout(getContext(),true);
        view.addView(tL);

        TableRow t0 = new TableRow(getContext());
        t0.setGravity(Gravity.CENTER_VERTICAL);
        tL.addView(t0);

        //row: order id and date
        TextView txt0 = ColorTheme.createTextView(getContext());
        txt0.setTextColor(Color.WHITE);
        // The order id falls back to "0" when the row has none.
        String temp0 = getContext().getString(R.string.order_id)+": "+a.getString("cafSiparisler_rid","0")+"\n"+
                getContext().getString(R.string.date)+": "+a.getString("oDate","");

        txt0.setText(temp0);
        ColorTheme.setViewWeight(txt0);
        txt0.setPadding(horizontalPadding,0,horizontalPadding,bottomPadding);
        t0.addView(txt0);

        //row: total
        TextView txt1 = ColorTheme.createTextView(getContext());

        txt1.setTextColor(Color.WHITE);

        // The amount is formatted to the app's default decimal count before the currency symbol is
        // prepended.
        txt1.setText(currencySymbol+AppUtils.formatDecimalString(a.getString("amount",""),AppUtils.defaultDecimals));
        txt1.setGravity(Gravity.END);

        txt1.setTypeface(null, Typeface.BOLD);
        txt1.setPadding(horizontalPadding,0,horizontalPadding,bottomPadding);

        t0.addView(txt1);

        TableRow t1 = new TableRow(getContext());
        t1.setGravity(Gravity.CENTER_VERTICAL);
        tL.addView(t1);

        //Customer
        String temp1 = a.getString("customer","");
        String phone1 = a.getString("phone1","");
        // Builds the customer text line by line: the name first, then phone and address only when
        // non-empty, so name N with phone P and no address gives "N\nP".
        StringBuilder notesTxt=new StringBuilder();
        notesTxt.append(temp1);

        String address = a.getString("address","");

        if(!phone1.equals("")) {
            notesTxt.append("\n").append(phone1);
        }

        if(!address.equals("")) {
            notesTxt.append("\n").append(address);
        }

        TextView atemp1 = ColorTheme.createTextView(getContext());
        atemp1.setTextColor(Color.WHITE);
        atemp1.setText(notesTxt.toString());
        ColorTheme.setViewWeight(atemp1);
        atemp1.setPadding(horizontalPadding,0,horizontalPadding,bottomPadding);
        t1.addView(atemp1);

        //Buttons
        LinearLayout buttons=AppUtils.createHorizontalLayout(getContext());
        buttons.setLayoutParams(FormBuilder.createCellParams());

        t1.addView(buttons);

        // The person icon is offered only when there is a phone number to use.
        if(!phone1.equals("")) {
            buttons.addView(createPersonIcon(temp1,phone1));
        }

        // The activity-log button is added next, keyed by the order id, so the button order is
        // person, logs, change table, print, share.
        detailLogsActivity.addImgActivityLogs(a.getString("cafSiparisler_rid","0"), buttons);
        final Bundle rowItem=a;
        ImageView imgView = ColorTheme.createImageView(getContext(), R.drawable.transparent_presset);
        buttons.addView(imgView);
        imgView.setImageResource(R.drawable.ic_change_table_white);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((orderCustomerActivity)getContext()).setOrderAndOpenTables(a.getString("cafSiparisler_rid","0"),rowItem);
            }
        });

        final ImageView btnPrint= ColorTheme.createImageView(getContext(), R.drawable.transparent_presset);
        buttons.addView(btnPrint);

        final ImageView btnShare= ColorTheme.createImageView(getContext(), R.drawable.transparent_presset);
        buttons.addView(btnShare);

        // Print and share differ only in kitchenPrintEnabled; both set the same static fields on
        // orderTableActivity before calling showPrintMenu, which reads them.
        final String orderRid=a.getString("cafSiparisler_rid","0");
        final String invoiceTitle=a.getString("customer","")+" - "+
                a.getString("cafSiparisler_rid","");
        btnPrint.setImageResource(R.drawable.ic_print_white);
        btnPrint.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // These static fields must be set before showPrintMenu is called.
                orderTableActivity.orderRid = orderRid;
                orderTableActivity.kitchenPrintEnabled = true;
                orderTableActivity.ackText = invoiceTitle;
                orderTableActivity.showPrintMenu((BaseActivity)getContext(),false,null);
            }
        });

        btnShare.setImageResource(R.drawable.ic_share_white);
        btnShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                orderTableActivity.orderRid = orderRid;
                orderTableActivity.kitchenPrintEnabled = false;
                orderTableActivity.ackText = invoiceTitle;
                orderTableActivity.showPrintMenu((BaseActivity)getContext(),false,null);
            }
        });

        // Rows that already carry a non-empty invoice id other than "0" are grayed out; others are
        // colored by order status.
        if(!a.getString("invoiceId","0").equals("0") && !a.getString("invoiceId","0").equals("")) {
            t0.setBackgroundColor(Color.DKGRAY);
            t1.setBackgroundColor(Color.DKGRAY);
        }else {
            // Both top rows take the same status color, so the header band reads as one block.
            t0.setBackgroundColor(KitchenReports.statusColor(getContext(), status));
            t1.setBackgroundColor(KitchenReports.statusColor(getContext(), status));
        }
        TableRow tRow1 = new TableRow(getContext());
        tRow1.setGravity(Gravity.CENTER_VERTICAL);
        tL.addView(tRow1);

        TextView txt2temp= ColorTheme.createTextView(getContext());
        String mStatus_s="";
        // The creator cell shows the creating user and the creation time on separate lines under
        // the creator label.
        String lDate=a.getString("createTime","");
        lDate="\n"+lDate;
        mStatus_s =  a.getString("iUsr","") + lDate;

        txt2temp.setText(getContext().getString(R.string.creator)+":\n"+mStatus_s);
        txt2temp.setPadding(horizontalPadding,0,horizontalPadding,bottomPadding);
        ColorTheme.setViewWeight(txt2temp);
        tRow1.addView(txt2temp);

        TextView txt3temp= ColorTheme.createTextView(getContext());
        txt3temp.setGravity(Gravity.END);
        txt3temp.setText((a.getString("stateText","")));
        txt3temp.setTypeface(null, Typeface.BOLD);
        tRow1.addView(txt3temp);

        TableRow tRow3=new TableRow(getContext());
        tRow3.setGravity(Gravity.CENTER_VERTICAL);
        tL.addView(tRow3);

        TextView txt4temp= ColorTheme.createTextView(getContext());
        // Last-updated cell stacks the updating user, the last time and the model value on
        // separate lines.
        txt4temp.setText(getContext().getString(R.string.last_updated)+":\n"+a.getString("uUsr","")+"\n"+
                a.getString("lastTime","")+"\n"+
                a.getString("model",""));

        ColorTheme.setViewWeight(txt4temp);
        txt4temp.setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
        tRow3.addView(txt4temp);

        String sInv="";
        String sInvoice=a.getString("invoiceId","");
        // The invoice label appears only for a non-empty id other than "0", the same test used for
        // the gray background; otherwise an empty cell is still added to the row.
        if(!sInvoice.equals("")) {
            if(!sInvoice.equals("0")) sInv = getContext().getString(R.string.invoice_id) +": "+ sInvoice;

        }

        TextView invoice= ColorTheme.createTextView(getContext());
        invoice.setText(sInv);
        invoice.setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
        tRow3.addView(invoice);

        String temp2 = a.getString("oNotes","");
        if(temp2!=null) {
            // The notes row is added only when the notes contain non-whitespace text, and it spans
            // two columns.
            if(!temp2.trim().equals("")) {
                TableRow tRow4 = new TableRow(getContext());
                tRow4.setGravity(Gravity.CENTER_VERTICAL);
                tL.addView(tRow4);

                TextView txt11temp = ColorTheme.createTextView(getContext());

                AppUtils.setRowSpan(txt11temp,2);
                txt11temp.setText(temp2);
                ColorTheme.setViewWeight(txt11temp);
                txt11temp.setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
                tRow4.addView(txt11temp);
            }
        }

        String timeReady=a.getString("timeReady", "");
        if(timeReady!=null) {
            // The ready-time row follows the same rule as notes and is skipped when blank.
            if(!timeReady.trim().equals("")) {
                TableRow tRow4 = new TableRow(getContext());
                tRow4.setGravity(Gravity.CENTER_VERTICAL);
                tL.addView(tRow4);

                TextView txt11temp = ColorTheme.createTextView(getContext());

                AppUtils.setRowSpan(txt11temp, 2);
                txt11temp.setText(getContext().getString(R.string.time_to_be_ready)+":\n"+timeReady);
                ColorTheme.setViewWeight(txt11temp);
                txt11temp.setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
                tRow4.addView(txt11temp);
            }
        }

        // Product-type rows sit between the optional rows above and the delivery row below.
        addProductTypeRows(position,tL);

        TableRow tRowD = new TableRow(getContext());
        tRowD.setGravity(Gravity.CENTER_VERTICAL);
        tL.addView(tRowD);

        TextView lblDelivery= ColorTheme.createTextView(getContext());
        // Spans two columns except for the Arabic and Hebrew language codes.
        if(!language.equals("ar") && !language.equals("iw")) AppUtils.setRowSpan(lblDelivery,2);

        String delivery=a.getString("delivery","");
        // Shows the assigned delivery person, or the generic delivery-person label when none is
        // set.
        lblDelivery.setText(AppUtils.getDeliveryIcon()+" "+ (delivery.equals("") ? getContext().getString(R.string.delivery_person) : delivery));
        ColorTheme.setViewWeight(lblDelivery);
        lblDelivery.setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
        lblDelivery.setTextSize(16);

        AppUtils.setBackgroundRes(lblDelivery, R.drawable.white_presset);
        tRowD.addView(lblDelivery);

        final String deliveryRid=a.getString("cafSiparisler_rid","");
        lblDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((orderCustomerActivity)getContext()).startDeliveryPersonSelection(deliveryRid,delivery,rowItem);
            }
        });

        // The delivered-time row needs both an assigned delivery person and delivered equal to
        // "1".
        if(!delivery.equals("")) {
            if(a.getString("delivered","").equals("1")) {
                tRowD = new TableRow(getContext());
                tRowD.setGravity(Gravity.CENTER_VERTICAL);
                tL.addView(tRowD);

                TextView deliveredTime = ColorTheme.createTextView(getContext());
                if(!language.equals("ar") && !language.equals("iw")) AppUtils.setRowSpan(deliveredTime,2);
                tRowD.addView(deliveredTime);
                deliveredTime.setText(getContext().getString(R.string.delivered_time)+": "+a.getString("dTime",""));
            }
        }

        return view;
    }

    /**
     * Appends one table row per line of the row's pType value; an empty pType adds nothing.
     */
    public void addProductTypeRows(int position,TableLayout tL) {
        String pType=getData().getValue(position,"pType");
        if(pType.equals("")) return;
        String[] s=pType.split("\n");
        for(int i=0;i<s.length;i++) {
            String sline = s[i];
            if(!sline.equals("")) {
                // each line is "<name>:<value>"
                String[] sItem = sline.split(":");
                // Lines without a colon are skipped, and with extra colons only the first two
                // parts are used, so "Soup:2" gives a row labeled Soup with 2 formatted to the
                // default decimals, and "a:b:c" uses a and b.
                if(sItem.length>=2) {
                    TableRow rtemp = buildRow(AppUtils.formatDecimalString(sItem[1],AppUtils.defaultDecimals), sItem[0], true, false, false, true, false);
                    tL.addView(rtemp);
                }
            }
        }
    }
}
