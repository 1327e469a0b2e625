/*
 * Configures a grid report titled by the product field, with quantity, amount, tax, cost and
 * profit columns followed by inventory count, inventory cost and inventory amount, each looked up
 * from the form's fields in that order.
 */
package biz.taldarel.caferestoran;

import android.content.Context;

import app.entity.view.RecordForm;

public class adapterBestSeller extends adapterGridReport{

    public adapterBestSeller(Context context, RecordForm e) {
        super(context, e);
        setAckField("product");
        columns.add(e.findField("quantity"));
        columns.add(e.findField("amount"));
        columns.add(e.findField("tax"));
        columns.add(e.findField("cost"));
        columns.add(e.findField("profit"));

        columns.add(e.findField("inventory"));
        columns.add(e.findField("inventoryCost"));
        columns.add(e.findField("inventoryAmount"));
    }
}
