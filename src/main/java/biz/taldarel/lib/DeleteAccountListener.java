/*
 * Drives account deletion from the registration view. A click checks the email field and opens a
 * confirmation dialog. deleteAccount then queues a forgot-password request for that trimmed email,
 * runs it and reports the reply through DeleteResponseListener. It takes RegistrationView.lk, the
 * same lock registration uses.
 */
package biz.taldarel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.entity.view.StringResources;

public class DeleteAccountListener implements View.OnClickListener {
	public final RegistrationView registrationView;
	public final EditText userField;

	public DeleteAccountListener(RegistrationView registrationView, EditText userField) {
		this.registrationView = registrationView;
		this.userField = userField;
	}

	public final void showConfirmDialog() {
		new AlertDialog.Builder(registrationView.getContext())
			.setTitle(StringResources.confirmTitle)
			.setMessage(StringResources.confirmMessage)
			.setPositiveButton(StringResources.yesLabel, new ConfirmDeleteAccountListener(this))
			.setNegativeButton(StringResources.noLabel, new DismissDialogListener(this))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
	}

	public final void deleteAccount() {
		// tryLock returns at once instead of waiting, so a call made while another request is
		// being started is silently dropped.
		if (!RegistrationView.lk.tryLock()) {
			return;
		}
		try {
			// Clearing the queue first makes the forgot-password request the only one this run
			// sends.
			ServerSync.clearQueue();
			ServerSync.sendForgotPassword(userField.getText().toString().trim());
			new ServerSync().runWithCallback((Activity) registrationView.getContext(), new DeleteResponseListener(this));
		} catch (Exception ex) {
		}
		// Releases the hold taken above as soon as runWithCallback returns or throws; any
		// exception from the request setup is swallowed.
		try {
			if (RegistrationView.lk.isHeldByCurrentThread()) {
				RegistrationView.lk.unlock();
			}
		} catch (Exception ex1) {
		}
	}

	@Override
	public void onClick(View v) {
		if (!AppUtils.validateNotEmpty(userField, registrationView.getContext().getString(StringResources.emptyEmailMessage))) {
			return;
		}
		if (RegistrationView.validateInput(registrationView, userField)) {
			return;
		}
		showConfirmDialog();
	}

	public static void runDelete(DeleteAccountListener listener) {
		listener.deleteAccount();
	}
}
