/*
 * When clicked, copies the price ("fiyat"), cost and notes ("notlar") values from the owning
 * listener's bundle into its three fields, using an empty string for any missing key.
 */
package biz.taldarel.caferestoran;

import android.view.View;

public class OrderDetailFillListener implements View.OnClickListener {
	public final OrderDetailClickListener clickListener;

	public OrderDetailFillListener(OrderDetailClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		clickListener.priceField.setValue(clickListener.bundle.getString("fiyat", ""));
		clickListener.costField.setValue(clickListener.bundle.getString("cost", ""));
		clickListener.notesField.setValue(clickListener.bundle.getString("notlar", ""));
		clickListener.costField.setValue(clickListener.bundle.getString("cost", ""));
	}
}
