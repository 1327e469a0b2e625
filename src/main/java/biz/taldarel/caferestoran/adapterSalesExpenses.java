/*
 * Report grid adapter that appends the amount, expenses and balance fields, in that order, to the
 * inherited columns list.
 */
package biz.taldarel.caferestoran;

import android.content.Context;

import app.entity.view.RecordForm;

public class adapterSalesExpenses extends adapterGridReport {

    public adapterSalesExpenses(Context context, RecordForm data) {
        super(context, data);
        columns.add(data.findField("amount"));
        columns.add(data.findField("expenses"));
        columns.add(data.findField("balance"));
    }

}
