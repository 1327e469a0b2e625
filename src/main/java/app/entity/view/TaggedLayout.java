package app.entity.view;

import android.content.Context;

import biz.taldarel.lib.AppUtils;

public class TaggedLayout extends ReportFilter {
    public TaggedLayout(Context context) {
        super(context);
        textView = AppUtils.createTextView(context);
        textView.setTag(this);
    }
}
