/*
 * Builds each list item for a restaurant account purchase as a vertical LinearLayout filled from
 * one Bundle row of the RecordForm. getView works out a status string resource from several bundle
 * fields. It then adds, top to bottom, a title line, a quantity/consumed/remaining table, the
 * status line and a table of purchase details. Every cell goes through the newTextView overload
 * chain, which applies the padding set in the constructor. A consumed count above zero makes its
 * cell clickable, and openConsumedActivity then starts restaurantAccountConsumedActivity with a
 * title and the purchase token.
 */
package biz.taldarel.caferestoran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.entity.view.ColorTheme;
import app.entity.view.DataTableAdapter;
import app.entity.view.RecordForm;

import biz.taldarel.lib.AppUtils;

public class adapterRestaurantAccount extends DataTableAdapter {

    /**
     * Cell padding in pixels, converted once in the constructor from 8dp horizontally and 6dp
     * vertically; every text view built by this adapter uses it.
     */
    public int paddingHorizontal;
    public int paddingVertical;


    // The last character is the unit: d = day, h = hour, m = minute
    public static String formatRemainingTime(Context context, String timeInfo) {
        // Turns a value such as "3d" into the leading part, a space and the localized unit word,
        // and turns an empty value into the expired text. timeInfo must not be null. A lone unit
        // character, or a unit other than d, h or m, comes back unchanged, so "5x" stays "5x".
        String result=timeInfo;
        if (timeInfo.equals("")){
            result=context.getString(R.string.expired);
        }
        else {
            // str1 is everything before the last character; for a one-character input it is empty
            // and the unit lookup is skipped.
            String str1 = timeInfo.substring(0, timeInfo.length() - 1);
            if (!str1.equals("")){
                String str2 = timeInfo.substring(timeInfo.length() - 1, timeInfo.length());
                int strId=0;
                switch (str2) {
                    case "d":
                        strId = R.string.day;
                        break;
                    case "h":
                        strId = R.string.hour;
                        break;
                    case "m":
                        strId = R.string.minute;
                        break;
                }
                // strId stays 0 for an unknown unit, which leaves result as the raw input.
                if (strId!=0)
                    result=str1+" "+context.getString(strId);
            }
        }
        return result;
    }
    /**
     * Adds a light gray table. The start, end and remaining rows appear only when sTime does not
     * begin with the prefix checked below. Paid purchases also get an order number row when
     * orderId is non-empty, and always a creator row. For a free purchase with that prefix the
     * table is still added but stays empty.
     */
    public final void addPurchaseDetails(LinearLayout layout, Bundle b, boolean isFree) {
        TableLayout tblRemainingTimeInfo = AppUtils.createTableLayout(getContext(), true);
        tblRemainingTimeInfo.setBackgroundColor(Color.LTGRAY);
        layout.addView(tblRemainingTimeInfo);

        TableRow r2;
        String sTime=b.getString("sTime", "");
        if (!sTime.startsWith("01.01.1900")){
            r2 = new TableRow(getContext());
            r2.setGravity(Gravity.CENTER_VERTICAL);
            tblRemainingTimeInfo.addView(r2);
            r2.addView(newTextView(R.string.start, false, false, false, Color.TRANSPARENT));
            r2.addView(newTextView(sTime, false, false, true, Color.WHITE));

            r2 = new TableRow(getContext());
            r2.setGravity(Gravity.CENTER_VERTICAL);
            tblRemainingTimeInfo.addView(r2);
            r2.addView(newTextView(R.string.end, false, false, false, Color.TRANSPARENT));
            r2.addView(newTextView(b.getString("eTime", ""), false, false, true, Color.WHITE));

            r2 = new TableRow(getContext());
            r2.setGravity(Gravity.CENTER_VERTICAL);
            tblRemainingTimeInfo.addView(r2);
            String sRemainingTime=b.getString("remainingTime", "");
            // The stored remaining time goes through formatRemainingTime, so an empty value shows
            // the expired text.
            sRemainingTime=formatRemainingTime(getContext(), sRemainingTime);
            r2.addView(newTextView(R.string.remaining, false, false, false, Color.TRANSPARENT));
            r2.addView(newTextView(sRemainingTime, false, false, true, Color.WHITE));
        }
        if (!isFree) {
            if (!b.getString("orderId", "").equals("")) {
                r2 = new TableRow(getContext());
                r2.setGravity(Gravity.CENTER_VERTICAL);
                tblRemainingTimeInfo.addView(r2);
                r2.addView(newTextView(R.string.order_number, false, false, false, Color.TRANSPARENT));
                r2.addView(newTextView(b.getString("orderId", ""), false, false, true, Color.WHITE));
            }
            r2 = new TableRow(getContext());
            r2.setGravity(Gravity.CENTER_VERTICAL);
            tblRemainingTimeInfo.addView(r2);
            // The creator cell shows the iUsr value and the iTime value on two lines.
            String value=b.getString("iUsr", "")+"\n"+b.getString("iTime", "");
            r2.addView(newTextView(R.string.creator, false, false, false, Color.TRANSPARENT));
            r2.addView(newTextView(value, false, false, true, Color.WHITE));
        }
    }
    /**
     * Bold white text on dark gray. A free purchase shows the quantity, the order lines word and
     * the free word, so quantity "10" gives "10 <order lines> - <free>". A paid one shows the ack
     * value as is.
     */
    public final void addTitleView(LinearLayout layout, Bundle b, boolean isFree) {
        TextView txt = AppUtils.createTextView(getContext());
        txt.setTextColor(Color.WHITE);
        txt.setBackgroundColor(Color.DKGRAY);
        txt.setTypeface(null, Typeface.BOLD);
        String sTitle;
        if (isFree){
            sTitle=b.getString("quantity", "");
            sTitle+=" "+getContext().getString(R.string.order_lines);
            sTitle+=" - "+getContext().getString(R.string.free);
        }
        else
            sTitle=b.getString("ack", "");
        txt.setText(sTitle);
        txt.setPadding(paddingHorizontal,paddingVertical, paddingHorizontal, paddingVertical);
        layout.addView(txt);
    }
    /**
     * Two-row table: a gray header with the quantity, consumed and remaining labels, then a white
     * row of bold, right-aligned values. b is final because the click listener captures it.
     */
    public final void addConsumptionTable(LinearLayout layout, final Bundle b) {
        TableLayout tblConsumptionInfo = AppUtils.createTableLayout(getContext(), true);
        layout.addView(tblConsumptionInfo);

        TableRow r1 = new TableRow(getContext());
        r1.setGravity(Gravity.CENTER_VERTICAL);
        r1.setBackgroundColor(Color.LTGRAY);
        tblConsumptionInfo.addView(r1);
        r1.addView(newTextView(R.string.quantity, false, false, false, Color.TRANSPARENT));
        r1.addView(newTextView(R.string.consumed, false, false, false, Color.TRANSPARENT));
        r1.addView(newTextView(R.string.remaining, false, false, false, Color.TRANSPARENT));

        r1 = new TableRow(getContext());
        r1.setGravity(Gravity.CENTER_VERTICAL);
        r1.setBackgroundColor(Color.WHITE);
        tblConsumptionInfo.addView(r1);

        String remaining=b.getString("remaining", "");
        // Remaining values that parse to zero or less display as "-".
        if (AppUtils.parseInteger(remaining)<=0)
            remaining="-";
        r1.addView(newTextView(b.getString("quantity", ""), true, true, false, Color.TRANSPARENT));
        TextView v3=newTextView(b.getString("consumed", ""), true, true, false, Color.TRANSPARENT);
        r1.addView(v3);
        // Only a positive consumed count gets the document icon, the pressed-state background and
        // a listener that opens the consumed list; at zero the cell stays plain.
        if (AppUtils.parseInteger(b.getString("consumed", ""))>0) {
            v3.setText(v3.getText() + " " + AppUtils.documentIcon);
            AppUtils.setBackgroundRes(v3, R.drawable.white_presset);
            v3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConsumedActivity(b);
                }
            });
        }
        r1.addView(newTextView(remaining, true, true, false, Color.TRANSPARENT));
    }
    /**
     * Status text is centered and bold between top and bottom borders. available uses the accent
     * color, not verified and canceled use red, and every other status uses gray.
     */
    public final void addStatusView(LinearLayout layout, int msgResId) {
        TextView txt = AppUtils.createTextView(getContext());
        AppUtils.setBackgroundRes(txt, R.drawable.border_top_bottom);
        txt.setTypeface(null, Typeface.BOLD);
        txt.setText(msgResId);
        txt.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        txt.setGravity(Gravity.CENTER);
        if (msgResId==R.string.available)
            txt.setTextColor(AppUtils.primaryColor);
        else if (msgResId==R.string.google_not_verified_the_purchase || msgResId==R.string.canceled)
            txt.setTextColor(Color.RED);
        else
            txt.setTextColor(Color.GRAY);
        layout.addView(txt);
    }

    /**
     * Passes title and purchaseToken extras, and rows without a purchase token do nothing. The
     * title follows the addTitleView rule, but here free is recognised by the string "1", and a
     * paid title appends the orderId after the ack value.
     */
    public final void openConsumedActivity(Bundle b){
        try {
            String sPurchaseToken = b.getString("purchaseToken", "");
            if (sPurchaseToken.equals(""))
                return;
            String title;
            String isFree=b.getString("free", "");
            if (isFree.equals("1")) {
                title=b.getString("quantity", "");
                title+=" "+getContext().getString(R.string.order_lines);
                title+=" - "+getContext().getString(R.string.free);
            }
            else{
                title=b.getString("ack", "");
                title+=" "+b.getString("orderId", "");
            }
            Intent i = new Intent(getContext(), restaurantAccountConsumedActivity.class);
            i.putExtra("title",title);
            i.putExtra("purchaseToken", sPurchaseToken);
            getContext().startActivity(i);
        }
        catch (Exception ex) {
            // Any exception is shown as a toast with its message; this cast needs the adapter's
            // context to be an Activity.
            AppUtils.showToast((Activity) getContext(), getContext().getString(R.string.processIsNotAvailable)+" - "+ex.getMessage());
        }
    }



    public adapterRestaurantAccount(Context context, RecordForm data) {
        super(context, data);
        paddingHorizontal = AppUtils.dpToPx(getContext(), 8);
        paddingVertical = AppUtils.dpToPx(getContext(), 6);
    }


    /**
     * Rebuilds the whole item on every call. A recycled view is cast to LinearLayout and emptied,
     * because otherwise it would keep the previous row's children. A missing bundle yields the
     * empty box.
     */
    @Override
    public View getView(int pos, @Nullable View view, @NonNull ViewGroup viewGroup) {

        LinearLayout box;
        if (view != null) {
            box = ((LinearLayout) view);
            box.removeAllViews();
        } else {
            box= new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
        }
        Bundle b = getData().getBundle(pos);
        if (b==null)
            return box;

        int rtcStatus=AppUtils.parseInteger(b.getString("drm", ""));
        boolean isFree=AppUtils.parseInteger(b.getString("free", ""))==1;
        int d1=AppUtils.parseInteger(b.getString("verify", ""));
        int d2=AppUtils.parseInteger(b.getString("purchaseState", ""));
        int d3=AppUtils.parseInteger(b.getString("isAcknowledged", ""));
        int d4=AppUtils.parseInteger(b.getString("remaining", ""));
        String sRemainingTime=b.getString("remainingTime", "");

        // Purchase status shown under the consumption table
        int msgResId=R.string.canceled;
        // Starts from canceled, which is kept when drm parses to 1 or purchaseState is neither 1
        // nor 2. Otherwise the checks run in order: verify -1 gives not verified, and
        // purchaseState 2 gives pending. For purchaseState 1, isAcknowledged 0 gives pending,
        // remaining of zero or less gives consumed, an empty remainingTime gives expired, and
        // anything else gives available. For example drm 0, verify 1, purchaseState 1,
        // isAcknowledged 1, remaining 3, remainingTime "2d" gives available.
        if (rtcStatus!=1){
            if (d1==-1)
                msgResId=R.string.google_not_verified_the_purchase;
            else if (d2==2)
                msgResId=R.string.pending;
            else if (d2==1){
                if (d3==0)
                    msgResId=R.string.pending;
                else {
                    if (d4<=0)
                        msgResId = R.string.consumed;
                    else {
                        if (sRemainingTime.equals(""))
                            msgResId = R.string.expired;
                        else
                            msgResId = R.string.available;
                    }
                }
            }
        }

        addTitleView(box, b, isFree);
        addConsumptionTable(box, b);
        addStatusView(box, msgResId);
        addPurchaseDetails(box, b, isFree);

        return box;
    }


    /**
     * Each overload narrows to the next. A resource id becomes text, the instance variants supply
     * this adapter's context and padding, and the eight-argument static variant passes a
     * background resource of 0.
     */
    public TextView newTextView(int messageResId, boolean isBold, boolean isRight, boolean isWeight, int bgColor) {
        String sMessage=getContext().getString(messageResId);
        return newTextView(sMessage, isBold, isRight, isWeight, bgColor);
    }
    public TextView newTextView(String sMessage, boolean isBold, boolean isRight, boolean isWeight, int bgColor){
        return newTextView(getContext(), paddingHorizontal, paddingVertical, sMessage, isBold, isRight, isWeight, bgColor);
    }
    public static TextView newTextView(Context context, int paddingHorizontal, int paddingVertical, String sMessage, boolean isBold, boolean isRight, boolean isWeight, int bgColor) {
        return newTextView(context, paddingHorizontal, paddingVertical, sMessage, isBold, isRight, isWeight, bgColor, 0);
    }
    /**
     * Color.TRANSPARENT for bgColor and 0 for bgResId both leave the background alone; when both
     * are given, the resource is applied after the color.
     */
    public static TextView newTextView(Context context, int paddingHorizontal, int paddingVertical, String sMessage, boolean isBold, boolean isRight, boolean isWeight, int bgColor, int bgResId) {
        TextView v = ColorTheme.createTextView(context);
        v.setText(sMessage);
        v.setPadding(paddingHorizontal,paddingVertical, paddingHorizontal, paddingVertical);
        if (isBold)
            v.setTypeface(null, Typeface.BOLD);
        if (isRight)
            v.setGravity(Gravity.END);
        if (bgColor!=Color.TRANSPARENT)
            v.setBackgroundColor(bgColor);
        if (bgResId!=0)
            AppUtils.setBackgroundRes(v, bgResId);
        if (isWeight)
            ColorTheme.setViewWeight(v);
        return v;
    }


}
