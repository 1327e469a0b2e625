/*
 * On Yes, closes the confirmation dialog and sends a register request through RegistrationView. It
 * passes the change dialog's user field as the user and its key field as the password.
 */
package biz.taldarel.lib;

import android.content.DialogInterface;

public class ConfirmChangeListener implements DialogInterface.OnClickListener {
	public final ChangePasswordListener changeListener;

	public ConfirmChangeListener(ChangePasswordListener changeListener) {
		this.changeListener = changeListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		RegistrationView.sendRegistrationFrom(changeListener.registrationView, changeListener.userField, changeListener.ackField);
	}
}
