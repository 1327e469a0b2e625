/*
 * Closes the delete confirmation dialog on No. No delete request is made, and the registration
 * view stays as it was.
 */
package biz.taldarel.lib;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
	public final DeleteAccountListener deleteListener;

	public DismissDialogListener(DeleteAccountListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
