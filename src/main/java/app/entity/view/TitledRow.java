/*
 * Row holding a bordered, full-width input field with 5 dp padding, tagged with this row. setLink
 * can turn the field into a clickable link.
 */
package app.entity.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import biz.taldarel.lib.AppUtils;

public class TitledRow extends LinkRowView {

	public String linkUrl = "";

	public TitledRow(Context context) {
		super(context);
		inputView = AppUtils.createInputField(context);
		AppUtils.setBorderDefault(inputView);
		inputView.setTag(this);
		container.addView(inputView);
		AppUtils.setWidth(inputView, ViewGroup.LayoutParams.MATCH_PARENT);
		int padding = AppUtils.dpToPx(context, 5);
		inputView.setPadding(padding, padding, padding, padding);
	}

	/**
	 * An empty url changes nothing. Otherwise the link style and a listener are added; the
	 * listener reads linkUrl at click time, so a later setLink changes the target or, with an
	 * empty url, makes the click do nothing.
	 */
	public TitledRow setLink(String url) {
		linkUrl = url;
		if (!linkUrl.equals("")) {
			applyLinkStyle();
			inputView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// if clicked to colored hyperlink text - open
					if (!linkUrl.equals("")) {
						AppUtils.openUrl(v.getContext(), linkUrl);
					}
				}
			});

		}
		return this;
	}

	public TitledRow applyLinkStyle() {
		AppUtils.setBackgroundRes(inputView, ColorPalette.linkBackground);
		return this;
	}

}
