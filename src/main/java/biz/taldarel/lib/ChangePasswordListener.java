/*
 * Handles the submit button of the change dialog by checking its three fields in order, and asks
 * the user to confirm only when all checks pass. A failed check ends the click. In the
 * confirmation dialog, Yes hands this listener to ConfirmChangeListener and No hands it to
 * CancelChangeListener.
 */
package biz.taldarel.lib;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.entity.view.StringResources;

public class ChangePasswordListener implements View.OnClickListener {
	public final RegistrationView registrationView;
	public final EditText ackField;
	public final EditText userField;
	public final EditText repeatField;

	public ChangePasswordListener(RegistrationView registrationView, EditText ackField, EditText userField, EditText repeatField) {
		this.registrationView = registrationView;
		this.ackField = ackField;
		this.userField = userField;
		this.repeatField = repeatField;
	}

	@Override
	public void onClick(View v) {
		if (!AppUtils.validateNotEmpty(ackField, registrationView.getContext().getString(StringResources.emptyKeyMessage))) {
			return;
		}
		if (!AppUtils.validateNotEmpty(userField, registrationView.getContext().getString(StringResources.emptyEmailMessage))) {
			return;
		}
		// validateInput returns true when the text is not a valid email address, after showing a
		// toast, so true here means stop.
		if (RegistrationView.validateInput(registrationView, userField)) {
			return;
		}
		if (!AppUtils.validateNotEmpty(repeatField, registrationView.getContext().getString(StringResources.emptyEmailMessage))) {
			return;
		}
		if (!repeatField.getText().toString().equals(userField.getText().toString())) {
			AppUtils.showToastRes(registrationView.getContext(), StringResources.mismatchMessage);
			return;
		}
		new AlertDialog.Builder(registrationView.getContext())
				.setTitle(StringResources.confirmTitle)
				.setMessage(StringResources.confirmMessage)
				.setPositiveButton(StringResources.yesLabel, new ConfirmChangeListener(this))
				.setNegativeButton(StringResources.noLabel, new CancelChangeListener(this))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}
}
