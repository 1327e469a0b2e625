/*
 * Makes a text cell at least 30sp tall with its text aligned to the top, applied to the cell view
 * from EditTextCell.
 */
package app.entity.view;

import android.content.Context;
import android.view.Gravity;

import biz.taldarel.lib.AppUtils;

/**
 * Cell whose view is at least one row high, with text at the top
 */
public class MinHeightRowView extends EditTextCell {

    public MinHeightRowView(Context context) {
        super(context);
        getEditText().setMinHeight(AppUtils.spToPx(context, 30));
        getEditText().setGravity(Gravity.TOP);
    }
}
