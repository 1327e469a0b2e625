/*
 * A ReportFilter with a checked flag that starts false. Its input field comes from AppUtil and is
 * tagged with this object, so code holding the view can reach the filter through getTag.
 */
package app.entity.view;

import android.content.Context;

import biz.taldarel.lib.AppUtil;

public class CheckableView extends ReportFilter {
    public boolean checked;

    public CheckableView(Context context) {
        super(context);
        checked = false;
        inputView = AppUtil.createInputField(context);
        inputView.setTag(this);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
