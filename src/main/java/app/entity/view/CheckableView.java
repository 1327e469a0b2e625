/*
 * A ReportFilter with a checked flag that starts false. Its input field comes from AppUtils and is
 * tagged with this object, so code holding the view can reach the filter through getTag.
 */
package app.entity.view;

import android.content.Context;

import biz.taldarel.lib.AppUtils;

public class CheckableView extends ReportFilter {
    public boolean checked;

    public CheckableView(Context context) {
        super(context);
        checked = false;
        inputView = AppUtils.createInputField(context);
        inputView.setTag(this);
    }

    public void setShowTime(boolean checked) {
        this.checked = checked;
    }
}
