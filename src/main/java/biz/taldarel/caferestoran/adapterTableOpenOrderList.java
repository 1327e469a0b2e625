/*
 * Makes open-order table rows clickable through the adapterTable hook, so a click opens the order
 * list for that row.
 */
package biz.taldarel.caferestoran;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import app.entity.view.RecordForm;

import biz.taldarel.lib.AppUtils;

public class adapterTableOpenOrderList extends adapterTable {

    public adapterTableOpenOrderList(Context context, RecordForm data) {
        super(context, data);
    }

    @Override
    public void addRowActions(LinearLayout box, TableRow r1, final int position) {
        // The flag is read when the row is bound, so changing it affects only rows bound
        // afterwards.
        if (main.orderListEnabled){
            AppUtils.setBackgroundRes(box, R.drawable.white_presset);
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bundle is fetched by position at click time. Rows marked "*fake" are
                    // ignored, and for the cafOrderRepPT entity so are rows whose
                    // cafOdemeTurleri_rid is null, empty or "0".
                    final Bundle b = getData().getBundle(position);
                    if (b.getBoolean("*fake"))
                        return;
                    if (getEntity().getName().equals("cafOrderRepPT")){
                        String rid=b.getString("cafOdemeTurleri_rid");
                        if (rid==null || rid.equals("") || rid.equals("0"))
                            return;
                    }
                    detailCustomerActivity.callOrderList(getContext(), getEntity(), b);
                }
            });
        }
    }
}
