/*
 * Builds a card with a white padded body and a colored header text that opens a URL when tapped.
 * Both views are tagged with this object so handlers can reach the row.
 */
package app.entity.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import biz.taldarel.lib.AppUtils;

public class LinkRowView extends ReportFilter {

    public LinkRowView(Context context) {
        super(context);

        // container and label are inherited fields assigned here; subclasses add their own
        // views to container.
        container = AppUtils.createVerticalLayout(context);
        container.setBackgroundColor(Color.WHITE);
        container.setTag(this);

        label = AppUtils.createTextView(context);
        container.addView(label);
        AppUtils.setWidth(label, ViewGroup.LayoutParams.MATCH_PARENT);
        label.setBackgroundColor(AppUtils.accentColor);

        int mar = AppUtils.dpToPx(context, 5);
        // The header gets 8dp of padding on the left and 5dp on the other sides.
        label.setPadding(AppUtils.dpToPx(context, 8), mar, mar, mar);
        label.setTextColor(Color.WHITE);
        label.setTag(this);

        mar = AppUtils.dpToPx(context, 4);
        container.setPadding(mar, mar, mar, mar);
    }

    public void setLinkUrl(final String url) {
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty URL makes the tap do nothing; each call replaces the previous
                // listener.
                if (url != null && !url.equals("")) {
                    AppUtils.openUrl(v.getContext(), url);
                }
            }
        });
    }
}
