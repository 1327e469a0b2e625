package biz.taldarel.caferestoran;

import android.content.Context;

import app.entity.view.RecordForm;

/**
 * Inventory warning report rows, shown like the remaining inventory it is built from.
 */
public class adapterInventoryWarning extends adapterInventoryRemaining {

    public adapterInventoryWarning(Context context, RecordForm e) {
        super(context, e);
    }
}
