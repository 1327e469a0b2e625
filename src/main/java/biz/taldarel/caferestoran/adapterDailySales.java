/*
 * Grid report of quantity, amount, tax, cost and profit, titled by the field named in the form's
 * titleField extra, which defaults to ack.
 */
package biz.taldarel.caferestoran;

import android.content.Context;

import app.entity.view.RecordForm;

public class adapterDailySales extends adapterGridReport {

    public adapterDailySales(Context context, RecordForm e) {
        super(context, e);
        setAckField(e.getExtraOrDefault("titleField","ack"));
        columns.add(e.findField("quantity"));
        columns.add(e.findField("amount"));
        columns.add(e.findField("tax"));
        columns.add(e.findField("cost"));
        columns.add(e.findField("profit"));
    }
}
