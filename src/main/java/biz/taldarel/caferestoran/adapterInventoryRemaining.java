package biz.taldarel.caferestoran;

import android.content.Context;

import app.entity.view.RecordForm;
import app.entity.view.ReportActivity;

/**
 * Remaining inventory rows, shown like the product list they are built from (name, quantity).
 */
public class adapterInventoryRemaining extends ReportActivity {

    public adapterInventoryRemaining(Context context, RecordForm e) {
        super(context, e);
    }
}
