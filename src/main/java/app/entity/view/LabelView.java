/*
 * Horizontal row with an optional icon followed by a centered, primary-colored, 16-size text
 * label. It has 8 dp padding on all sides and the label background from ColorPalette.
 */
package app.entity.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.taldarel.lib.AppUtils;

/**
 * Simple view text label with tinted image at left
 */
public class LabelView extends LinearLayout {

	public TextView label;

	public LabelView(Context context) {
		this(context, 0);
	}

	/**
	 * A resId of 0 skips the icon, so the label is the only child. Otherwise the icon is added
	 * first and gets 4 dp of right padding to separate it from the text.
	 */
	public LabelView(Context context, int resId) {
		super(context);
		int padding_between = AppUtils.dpToPx(getContext(), 4);
		int cell_padding = AppUtils.dpToPx(getContext(), 8);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setPadding(cell_padding, cell_padding, cell_padding, cell_padding);
		if (resId != 0) {
			ImageView image = new ImageView(context);
			image.setImageDrawable(AppUtils.tintDrawableDefault(context, resId));
			addView(image);
			image.setPadding(0, 0, padding_between, 0);
		}
		label = AppUtils.createTextView(getContext());
		label.setTextColor(AppUtils.primaryColor);
		label.setGravity(Gravity.CENTER);
		label.setTextSize(16);
		AppUtils.setBackgroundRes(this, ColorPalette.labelBackground);
		addView(label);
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public LabelView setLabelText(String text) {
		label.setText(text);
		return this;
	}

	public String getText() {
		return label.getText().toString();
	}

	public TextView getTextView() {
		return label;
	}

}
