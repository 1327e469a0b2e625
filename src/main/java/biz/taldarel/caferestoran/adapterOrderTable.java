/*
 * Draws each row of a data table as a vertical tile showing a title, an optional customer line, an
 * amount or queue value, and optional order time, status and user lines, with optional print and
 * share icons at the bottom. A row counts as an order when "cafSiparisler_rid" is not "0". Order
 * tiles get white text and a background chosen by "status"; other tiles get black text and the
 * empty background. Which optional views appear depends on boolean flags that the setters change,
 * and getView reads them each time it builds a tile, so a change shows only on tiles built
 * afterwards. The currency prefix in aCS is loaded in the constructor and again on every refresh.
 * Print and share clicks pass the order to static fields on orderTableActivity and open its print
 * menu.
 */
package biz.taldarel.caferestoran;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.entity.view.ColorTheme;
import app.entity.view.DataTableAdapter;
import app.menu.KitchenReports;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

public class adapterOrderTable extends DataTableAdapter {
    /**
     * Flags that getView reads on every call, each changed by one of the setters below. They all
     * default to false, so a new adapter shows only the title and the value line.
     */
    public boolean sWN=false, sOT=false, sS=false, sC=false, sPS=false, sfT=false;
    /**
     * Filled by loadCurrencySymbol and put before the formatted amount. It stays empty if the
     * lookup has never succeeded.
     */
    public String aCS="";
    /**
     * Padding in pixels, converted once from 2dp and 5dp for this context's density.
     */
    public int b, b5;

    public adapterOrderTable(Context context, String entityId) {
        super(context, entityId);

        b=AppUtils.dpToPx(context,2);
        b5=AppUtils.dpToPx(context,5);
        // Loaded here so that the first tiles drawn already carry the prefix.
        loadCurrencySymbol();
        setCloneData(true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        LinearLayout container;
        // A recycled tile keeps the orientation and gravity it was given when created, but all its
        // children are removed and rebuilt, so nothing from the previous row survives.
        if (convertView!=null) {
            container = (LinearLayout) convertView;
            container.removeAllViews();
        } else {
            container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_VERTICAL);
        }

        Bundle rs;
        // If the row can't be read, or comes back null, the container is returned empty (already
        // cleared when recycled).
        try {
            rs = getData().getRowBundle(index);
        } catch (Exception e) {
            return container;
        }
        if (rs==null) return container;
        // A missing id falls back to "0", so the row is drawn as an empty tile.
        String rid = rs.getString("cafSiparisler_rid", "0");
        boolean ord = !rid.equals("0");

        TextView tv;
        tv = createTextView(getContext());
        tv.setTextSize(16);
        final String tableNumber=rs.getString("ack");
        tv.setText(tableNumber);
        tv.setPadding(b, b, b, b);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // Fixed height of 20sp, converted to pixels, for the title line.
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.spToPx(getContext(),20)));
        container.addView(tv);

        TextView customer=null;
        if (sC) {
            customer = createTextView(getContext());
            customer.setTextSize(11);
            AppUtils.setHeight(customer, AppUtils.spToPx(getContext(), 12));
            AppUtils.setWidth(customer, ViewGroup.LayoutParams.MATCH_PARENT);
            customer.setPadding(b, b, b, b);
            customer.setGravity(Gravity.CENTER_HORIZONTAL);
            // The customer line is added for every tile when enabled but gets text only for
            // orders, so empty tiles still have the line, blank.
            if (ord) customer.setText(rs.getString("customer", ""));
            container.addView(customer);
        }

        // The value line is always present, and its text is chosen further down by the order test.
        TextView value = createTextView(getContext());
        value.setPadding(b, b, b, b);
        value.setGravity(Gravity.CENTER_HORIZONTAL);
        container.addView(value);

        TextView oTimeV=null;
        if (sOT) {
            oTimeV = createTextView(getContext());
            oTimeV.setTextSize(12);
            oTimeV.setPadding(b, b, b, b);
            oTimeV.setGravity(Gravity.CENTER_HORIZONTAL);
            container.addView(oTimeV);
        }

        TextView status=null;
        if (sS) {
            status = createTextView(getContext());
            AppUtils.setHeight(status, AppUtils.spToPx(getContext(),18));
            AppUtils.setWidth(status, ViewGroup.LayoutParams.MATCH_PARENT);
            status.setPadding(b5, b, b5, b);
            status.setGravity(Gravity.CENTER_HORIZONTAL);
            container.addView(status);
        }

        TextView iUsr=null;
        if (sWN) {
            iUsr = createTextView(getContext());
            iUsr.setTextSize(11);
            AppUtils.setHeight(iUsr, AppUtils.spToPx(getContext(), 12));
            AppUtils.setWidth(iUsr, ViewGroup.LayoutParams.MATCH_PARENT);
            iUsr.setPadding(b, b, b, b);
            iUsr.setGravity(Gravity.CENTER_HORIZONTAL);
            // The user line is filled whether or not the row is an order.
            iUsr.setText(rs.getString("iUsr",""));
            container.addView(iUsr);
        }


        // Read for every row but used only to choose the background of order tiles.
        String stat = rs.getString("status", "");
        int color;
        if (ord) {
            if (oTimeV != null) {
                String val = rs.getString("oTime", "");
                // The time is shown with a fixed prefix only when it is non-empty; otherwise the
                // line stays blank.
                if (!val.equals("")) oTimeV.setText("\uD83D\uDD53 " + val);
            }
            // Amount formatted to AppUtils.defaultDecimals places, with the currency prefix put
            // directly in front.
            value.setText(this.aCS + AppUtils.formatDecimalString(rs.getString("amount", ""), AppUtils.defaultDecimals));
            color = Color.WHITE;
            if (status != null) {
                String val = rs.getString("stateText", "");
                // The status view gets the same order_ready drawable as a stat "2" container when
                // its text contains the icon KitchenReports.statusIcon("2") returns; otherwise it
                // keeps its default background.
                if (val.contains(KitchenReports.statusIcon("2")))
                    AppUtils.setBackgroundRes(status, R.drawable.order_ready);
                status.setText(val);
            }
        } else {
            // With the flag set by setForTables, empty tiles show the "sira" value; otherwise they
            // show R.string.empty.
            if (sfT) {
                value.setText(rs.getString("sira", ""));
            } else value.setText(R.string.empty);
            color = Color.BLACK;
            if (oTimeV!=null) oTimeV.setText("");
        }
        // Views for disabled options are null here, and setTextColor skips them.
        setTextColor(new TextView[]{tv, oTimeV, value, status, iUsr, customer}, color);

        LinearLayout linShare=null;
        ImageView share=null, print=null;
        // The two icons share a row at weight 1 each, so they split the width evenly.
        if (isShowPrintShare()) {
            linShare = new LinearLayout(getContext());
            LinearLayout.LayoutParams lpCon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpCon.weight=2f;
            linShare.setLayoutParams(lpCon);
            container.addView(linShare);

            // Empty tiles pass resource id 0 instead of the pressed-state drawable.
            int resId=0;
            if (ord) resId=R.drawable.transparent_presset;
            ImageView print2 = ColorTheme.createIconView(getContext(), resId);
            // The cast expects createIconView to supply LinearLayout.LayoutParams; the weight is
            // set on that object in place before the view is added.
            LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) print2.getLayoutParams();
            lparams.weight = 1;
            linShare.addView(print2);

            resId=0;
            if (ord) resId=R.drawable.transparent_presset;
            share = ColorTheme.createIconView(getContext(), resId);
            lparams = (LinearLayout.LayoutParams) share.getLayoutParams();
            lparams.weight = 1;
            linShare.addView(share);

            print=print2;
        }

        // Icons are built fresh on each call, so an empty tile never keeps a click listener from
        // an order drawn earlier in the same view.
        if (!ord) {
            AppUtils.setBackgroundRes(container,R.drawable.order_empty);
            if (isShowPrintShare()) {
                print.setImageResource(R.drawable.ic_blank);
                share.setImageResource(R.drawable.ic_blank);
            }
        } else {
            // "1", "2" and "3" choose the preparing, ready and finish backgrounds; any other
            // value, including the empty default, gives waiting.
            switch (stat) {
                case "1": AppUtils.setBackgroundRes(container,R.drawable.order_preparing); break;
                case "2": AppUtils.setBackgroundRes(container,R.drawable.order_ready); break;
                case "3": AppUtils.setBackgroundRes(container,R.drawable.order_finish); break;
                default: AppUtils.setBackgroundRes(container, R.drawable.order_waiting); break;
            }

            if (isShowPrintShare()) {
                print.setImageResource(R.drawable.ic_print_white);
                // rid and tableNumber are captured per tile, so each listener opens the menu for
                // its own order.
                print.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order id and title go through static fields on the activity, which
                        // showPrintMenu reads; the cast assumes this adapter lives in that activity.
                        orderTableActivity.orderRid = rid;
                        orderTableActivity.kitchenPrintEnabled = true;
                        orderTableActivity.ackText = tableNumber;
                        orderTableActivity.showPrintMenu((orderTableActivity) getContext(), false, null);
                    }
                });
                share.setImageResource(R.drawable.ic_share_white);
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderTableActivity.orderRid = rid;
                        // Same as the print listener except that kitchenPrintEnabled is false.
                        orderTableActivity.kitchenPrintEnabled = false;
                        orderTableActivity.ackText = tableNumber;
                        orderTableActivity.showPrintMenu((orderTableActivity) getContext(), false, null);
                    }
                });
            }
        }
        return container;
    }

    @Override
    public DataTableAdapter refresh() {
        // The prefix is reloaded before the base refresh so that tiles redrawn by it use the
        // current value.
        loadCurrencySymbol();
        return super.refresh();
    }

    public final void loadCurrencySymbol() {
        try {
            // Takes the "currencySymbol" of row 0 in "cafPrint". Any exception, such as a missing
            // table or no rows, leaves the previous value unchanged.
            this.aCS = ServerSync.getDataStore().getTable("cafPrint").getString(0, "currencySymbol");
        } catch (Exception ignored) {}
    }

    /**
     * Null entries are allowed and skipped.
     */
    public void setTextColor(TextView[] tvArr, int color) {
        for (TextView tv : tvArr)
            if (tv != null) tv.setTextColor(color);
    }
    public boolean isShowPrintShare() {
        return sPS;
    }
    public void setForTables(boolean forTables) {
        this.sfT = forTables;
    }
    public void setShowCustomer(boolean showCustomer) {
        this.sC = showCustomer;
    }
    public void setShowOrderTime(boolean showOrderTime) {
        this.sOT = showOrderTime;
    }
    public void setShowPrintShare(boolean showPrintShare) {
        this.sPS = showPrintShare;
    }
    public void setShowStatus(boolean showStatus) {
        this.sS = showStatus;
    }
    public void setShowWaiterName(boolean showWaiterName) {
        this.sWN = showWaiterName;
    }
    // Display-only text views are excluded from autofill.
    public final TextView createTextView(Context context) {
        return new AppCompatTextView(context) {
            @Override
            public int getAutofillType() {
                // AUTOFILL_TYPE_NONE and the autofill framework exist only from API 26, so older
                // devices keep the default type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return AUTOFILL_TYPE_NONE;
                } else {
                    return super.getAutofillType();
                }
            }
        };
    }
}
