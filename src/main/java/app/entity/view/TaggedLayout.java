/*
 * A report filter whose input view is a text view tagged with the filter, so getTag on the view
 * returns it.
 */
package app.entity.view;

import android.content.Context;

import biz.taldarel.lib.AppUtils;

public class TaggedLayout extends ReportFilter {
    public TaggedLayout(Context context) {
        super(context);
        inputView = AppUtils.createTextView(context);
        inputView.setTag(this);
    }
}
