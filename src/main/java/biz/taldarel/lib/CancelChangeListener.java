/*
 * Closes the confirmation dialog when its No button is pressed. No request is sent, and the change
 * dialog behind it stays open.
 */
package biz.taldarel.lib;

import android.content.DialogInterface;

public class CancelChangeListener implements DialogInterface.OnClickListener {
	public final ChangePasswordListener changeListener;

	public CancelChangeListener(ChangePasswordListener changeListener) {
		this.changeListener = changeListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
