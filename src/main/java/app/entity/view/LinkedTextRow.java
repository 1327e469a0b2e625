/*
 * Titled row styled as a blue link whose click opens the row's current value as a URL. The value
 * is read at click time, and an empty value makes the click do nothing.
 */
package app.entity.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import biz.taldarel.lib.AppUtils;

public class LinkedTextRow extends TitledRow {

	public LinkedTextRow(final Context context) {
		super(context);
		asTextView().setTextColor(Color.BLUE);
		applyLinkStyle();
		inputView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// if clicked to colored hyperlink text - open
				if (!getValue().equals("")) {
					AppUtils.openUrl(v.getContext(), getValue());
				}
			}
		});
	}

}
