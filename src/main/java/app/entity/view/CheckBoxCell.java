package app.entity.view;

import android.content.Context;
import android.widget.LinearLayout;

import biz.taldarel.lib.AppUtils;

/**
 * checked is only a stored flag. setWithTime does not touch the input view, whose tag points back
 * to this cell.
 */
public class CheckBoxCell extends LinkRowView {
    public boolean checked;

    public CheckBoxCell(Context ctx) {
        super(ctx);
        checked = false;

        inputView = AppUtils.createInputField(ctx);
        AppUtils.setBackgroundRes(inputView, ColorPalette.INPUT_BACKGROUND);
        inputView.setTag(this);
        container.addView(inputView);
        AppUtils.setWidth(inputView, LinearLayout.LayoutParams.MATCH_PARENT);
        int p = AppUtils.dpToPx(ctx, 5);
        inputView.setPadding(p, p, p, p);
    }

    public void setWithTime(boolean checked) {
        this.checked = checked;
    }
}
