package app.entity.view;

import android.content.Context;
import android.widget.LinearLayout;

import biz.taldarel.lib.AppUtils;

/**
 * checked is only a stored flag. setChecked does not touch the input view, whose tag points back
 * to this cell.
 */
public class CheckBoxCell extends LinkRowView {
    public boolean checked;

    public CheckBoxCell(Context ctx) {
        super(ctx);
        checked = false;

        input = AppUtils.createInputField(ctx);
        AppUtils.setBackgroundRes(input, ColorPalette.INPUT_BACKGROUND);
        input.setTag(this);
        container.addView(input);
        AppUtils.setWidth(input, LinearLayout.LayoutParams.MATCH_PARENT);
        int p = AppUtils.dpToPx(ctx, 5);
        input.setPadding(p, p, p, p);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
