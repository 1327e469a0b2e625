/*
 * Dialog click handler that ignores which button was pressed, closes the dialog and passes its
 * stored DeleteAccountListener to DeleteAccountListener.runDelete.
 */
package biz.taldarel.lib;

import android.content.DialogInterface;

public class ConfirmDeleteAccountListener implements DialogInterface.OnClickListener {
	public final DeleteAccountListener deleteListener;

	public ConfirmDeleteAccountListener(DeleteAccountListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismisses the dialog first, then runs the delete request.
		dialog.dismiss();
		DeleteAccountListener.runDelete(deleteListener);
	}
}
