/*
 * A report filter whose input is a single checkbox inside a white, 3dp-padded vertical container, and
 * any change to the check calls refresh.
 */
package app.entity.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import biz.taldarel.lib.AppUtils;

public class CheckBoxItem extends ReportFilter {

    public CheckBoxItem(Context context) {
        super(context);

        container = AppUtils.createVerticalLayout(context);
        container.setBackgroundColor(Color.WHITE);
        int pad = AppUtils.dpToPx(context, 3);
        container.setPadding(pad, pad, pad, pad);
        // The container and the checkbox both carry this item as their tag, so code holding either
        // view can get back to the filter.
        container.setTag(this);

        final CheckBox checkBox = ColorTheme.createCheckBox(context);
        checkBox.setTag(this);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                refresh();
            }
        });
        inputView = checkBox;
        container.addView(checkBox);
    }
}
