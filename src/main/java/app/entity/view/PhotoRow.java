/*
 * Filter cell whose container is replaced by a white, centered vertical layout with 3 dp padding
 * holding a LabelView. The container's tag points back to this row.
 */
package app.entity.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import biz.taldarel.lib.AppUtils;

public class PhotoRow extends ReportFilter {

	public final LabelView label;

	public PhotoRow(Context context) {
		super(context);
		container = AppUtils.createVerticalLayout(context);
		container.setBackgroundColor(Color.WHITE);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = AppUtils.dpToPx(context, 3);
		container.setPadding(padding, padding, padding, padding);
		label = new LabelView(context);
		container.addView(label);
		container.setTag(this);
	}

	public LabelView getLabel() {
		return label;
	}

}
