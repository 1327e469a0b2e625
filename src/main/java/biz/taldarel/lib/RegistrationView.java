/*
 * Builds a scrolling registration form and sends register requests to the server through
 * ServerSync. The form switches in place between two modes by showing and hiding views. Register
 * mode has password, Submit, Change and an optional change-dialog button; delete mode has Delete
 * and Cancel. Submit only passes the entered values to the OnSubmitListener. The change dialog
 * from showChangeDialog ends in sendRegistration, whose success closes that dialog. Both server
 * calls shown here first take the static lock lk, which every instance shares with
 * DeleteAccountListener.
 */
package biz.taldarel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.entity.view.ActionButton;
import app.entity.view.ApiRequest;
import app.entity.view.StringResources;

import java.util.concurrent.locks.ReentrantLock;

public class RegistrationView extends ScrollView {
	
	/**
	 * Receives the trimmed email and the password exactly as typed, once Submit finds both fields
	 * non-empty.
	 */
	public interface OnSubmitListener {
		public void onSubmit(String u, String k);
	}
	
	/**
	 * May stay null; Submit then checks the fields and does nothing more.
	 */
	public OnSubmitListener listener;
	public RegistrationView setListener(OnSubmitListener l) {
		this.listener = l;
		return this;
	}
	
	/**
	 * Both setters return this for chaining. Their values, empty by default, go out as mSub and
	 * mBody with each register request.
	 */
	public RegistrationView setBody(String b) { body = b; return this; }
	public RegistrationView setSubject(String s) { subject = s; return this; }
	
	public String subject = "";
	public String body = "";
	
	/**
	 * Null until the first showChangeDialog call, which builds it; later calls reuse it.
	 */
	public AlertDialog dialog;

	// Guards against concurrent server requests
	public static ReentrantLock lk = new ReentrantLock();
	
	/**
	 * startValue prefills the email field. showChange sets whether the change-dialog button
	 * appears and must not be null, because it is unboxed here and again on each Cancel.
	 */
	public RegistrationView(final BaseActivity cntx, String startValue, Boolean showChange) {
		super(cntx);
		int margin = AppUtils.dpToPx(cntx, 14);
		final int fieldWidth = AppUtils.spToPx(cntx, 100);
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// l1 fills the scroll view and centres l2, whose 140sp width holds every field and button;
		// the buttons themselves are 100sp wide.
		final LinearLayout l1 = AppUtils.createVerticalLayout(getContext());
		l1.setGravity(Gravity.CENTER_HORIZONTAL);
		this.addView(l1);
		
		final LinearLayout l2 = AppUtils.createVerticalLayout(getContext());
		AppUtils.setWidth(l2, AppUtils.spToPx(cntx, 140));
		l2.setGravity(Gravity.CENTER_HORIZONTAL);
		l1.addView(l2);
		
		final TextView title = AppUtils.createLabelView(cntx, StringResources.registerTitle, 14);
		l2.addView(title);
		
		final EditText eUsr = AppUtils.createEditText(getContext());
		eUsr.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		AppUtils.setMaxLength(eUsr, 50);
		eUsr.setText(startValue);
		eUsr.setHint(StringResources.emailHint);
		AppUtils.setMargins(eUsr, 0, margin, 0, 0);
		AppUtils.setWidth(eUsr, ViewGroup.LayoutParams.MATCH_PARENT);
		l2.addView(eUsr);
		
		final EditText ePwd = AppUtils.createEditText(getContext());
		ePwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The password is limited to 20 characters, the email to 50.
		AppUtils.setMaxLength(ePwd, 20);
		ePwd.setHint(StringResources.passwordHint);
		AppUtils.setMargins(ePwd, 0, margin, 0, 0);
		AppUtils.setWidth(ePwd, ViewGroup.LayoutParams.MATCH_PARENT);
		l2.addView(ePwd);

		final ActionButton cmdSubmit = new ActionButton(getContext());
		cmdSubmit.setLabel(getContext().getString(StringResources.submitLabel));
		l2.addView(cmdSubmit);
		AppUtils.setMargins(cmdSubmit, 0, margin, 0, 0);
		AppUtils.setWidth(cmdSubmit, fieldWidth);
		
		final ActionButton cmdDelete = new ActionButton(getContext());
		cmdDelete.setLabel(getContext().getString(StringResources.deleteLabel));
		// Delete and Cancel start hidden and only appear in delete mode, which is entered through
		// the Change button.
		cmdDelete.setVisibility(View.GONE);
		l2.addView(cmdDelete);
		AppUtils.setMargins(cmdDelete, 0, margin, 0, 0);
		AppUtils.setWidth(cmdDelete, fieldWidth);
		
		final ActionButton cmdChange = new ActionButton(getContext());
		cmdChange.setLabel(getContext().getString(StringResources.changeLabel));
		l2.addView(cmdChange);
		AppUtils.setMargins(cmdChange, 0, margin, 0, 0);
		AppUtils.setWidth(cmdChange, fieldWidth);
		
		final ActionButton cmdCancel = new ActionButton(getContext());
		cmdCancel.setLabel(getContext().getString(StringResources.cancelLabel));
		cmdCancel.setVisibility(View.GONE);
		l2.addView(cmdCancel);
		AppUtils.setMargins(cmdCancel, 0, margin, 0, 0);
		AppUtils.setWidth(cmdCancel, fieldWidth);
		
		final ActionButton cmdChangeInDialog = new ActionButton(getContext());
		cmdChangeInDialog.setLabel(getContext().getString(StringResources.changeDialogTitle));
		l2.addView(cmdChangeInDialog);
		AppUtils.setMargins(cmdChangeInDialog, 0, margin, 0, 0);
		AppUtils.setWidth(cmdChangeInDialog, fieldWidth);
		cmdChangeInDialog.setVisibility(showChange ? View.VISIBLE : View.GONE);
		
		// Switches to delete mode by hiding everything used for registering and changing the
		// title. The email field stays visible because DeleteAccountListener reads it.
		cmdChange.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ePwd.setVisibility(View.GONE);
				cmdSubmit.setVisibility(View.GONE);
				cmdChange.setVisibility(View.GONE);
				cmdChangeInDialog.setVisibility(View.GONE);
				cmdDelete.setVisibility(View.VISIBLE);
				cmdCancel.setVisibility(View.VISIBLE);
				title.setText(StringResources.deleteTitle);
			}
		});
		
		// Restores register mode; the change-dialog button returns to the visibility chosen by
		// showChange instead of always reappearing.
		cmdCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ePwd.setVisibility(View.VISIBLE);
				cmdSubmit.setVisibility(View.VISIBLE);
				cmdChange.setVisibility(View.VISIBLE);
				cmdChangeInDialog.setVisibility(showChange ? View.VISIBLE : View.GONE);
				cmdDelete.setVisibility(View.GONE);
				cmdCancel.setVisibility(View.GONE);
				title.setText(StringResources.registerTitle);
			}
		});
		
		// The delete listener reads eUsr when clicked, so it uses whatever email is entered at
		// that moment.
		cmdDelete.setOnClickListener(new DeleteAccountListener(RegistrationView.this, eUsr));
		cmdSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only emptiness is checked here. The email is trimmed, but the password is passed
				// on untrimmed.
				if (!AppUtils.validateNotEmpty(eUsr, getContext().getString(StringResources.emptyEmailMessage))) return;
				if (!AppUtils.validateNotEmpty(ePwd, getContext().getString(StringResources.emptyPasswordMessage))) return;
				if (listener != null) 
					listener.onSubmit(eUsr.getText().toString().trim(), ePwd.getText().toString());
			}
		});
		
		cmdChangeInDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showChangeDialog();
			}
		});
	}

	/**
	 * Despite the name, this checks the email format, not emptiness. For text that is not a valid
	 * address it shows the invalid-email toast and returns true; otherwise it returns false.
	 */
	public final boolean showErrorIfEmpty(EditText field) {
		if (!AppUtils.isValidEmail(field.getText().toString())) {
			AppUtils.showToast(getContext(), getContext().getString(StringResources.invalidEmailMessage));
			return true;
		}
		return false;
	}
	
	/**
	 * Sends one register request built from the two fields, trimming both. On
	 * ConfirmChangeListener's path, eUsr is the change dialog's user field and ePwd is its key
	 * field.
	 */
	public final void sendRegistration(EditText eUsr, EditText ePwd) {
		// If lk is held by another thread, this returns without sending anything.
		if (!lk.tryLock()) return;
		try {
			// Clearing the queue leaves the register request as the only one this run sends.
			ServerSync.clearQueue();
			ServerSync.enqueue(new ApiRequest("register", "", "")
				.addParam("usr", eUsr.getText().toString().trim(), "VarChar")
				.addParam("ack", ePwd.getText().toString().trim(), "VarChar")
				.addParam("mSub", subject, "VarChar")
				.addParam("mBody", body, "VarChar"));
			final Activity cntx = (Activity)getContext();
			final ServerSync ss = new ServerSync();
			// The callback runs when the server run completes and reads results through
			// ServerSync's static getters, not from a response object.
			ss.runWithCallback(cntx, new ServerSync.SyncCallback() {
				public void onComplete() {
					if (ServerSync.getHasError()) 
						return;
					String userExists = ServerSync.getScalarString("userExists");
					// matches needs the whole string to equal "1", so "10" or " 1" are treated as
					// a new registration.
					if (userExists.matches("1")) {
						AppUtils.showToastRes(getContext(), StringResources.userExistsMessage);
						return;
					}
					AppUtils.showToastRes(getContext(), StringResources.registeredMessage);
					// On the path through ConfirmChangeListener, the change dialog was already
					// built by showChangeDialog, so this closes it after a successful
					// registration.
					getDialog(RegistrationView.this).dismiss();
				}
			});
		} catch (Exception ex) {
		}
		// Releases lk once runWithCallback has returned or thrown. Setup exceptions are swallowed
		// above, so a failure there shows no message.
		try {
			if (lk.isHeldByCurrentThread()) lk.unlock();
		} catch (Exception ex1) {
		}
	}
	
	public final void showChangeDialog() {
		// Building only once keeps the three fields and their text between openings; the listener
		// below keeps direct references to those same fields.
		if (dialog == null) {
			final LinearLayout l1 = AppUtils.createVerticalLayout(getContext());
			l1.addView(AppUtils.createTitleView(getContext(), getContext().getString(StringResources.changeDialogTitle)));
			LinearLayout l2 = AppUtils.createVerticalLayout(getContext());
			l2.setGravity(Gravity.CENTER_HORIZONTAL);
			int padding = AppUtils.dpToPx(getContext(), 20);
			l2.setPadding(padding, padding, padding, padding);
			l1.addView(l2);
			l2.addView(AppUtils.createLabelView(getContext(), StringResources.changeDialogText, 0));
			// Empty row layouts act as spacers between the label, the three fields and the button.
			l2.addView(AppUtils.createRowLayout(getContext()));
			EditText eKey = AppUtils.createEditText(getContext());
			eKey.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			AppUtils.setMaxLength(eKey, 50);
			eKey.setHint(StringResources.keyHint);
			l2.addView(eKey);
			l2.addView(AppUtils.createRowLayout(getContext()));
			EditText eUser = AppUtils.createEditText(getContext());
			eUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			AppUtils.setMaxLength(eUser, 50);
			eUser.setHint(StringResources.userHint);
			l2.addView(eUser);
			l2.addView(AppUtils.createRowLayout(getContext()));
			EditText eRepeatUser = AppUtils.createEditText(getContext());
			eRepeatUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			AppUtils.setMaxLength(eRepeatUser, 50);
			eRepeatUser.setHint(StringResources.repeatUserHint);
			l2.addView(eRepeatUser);
			l2.addView(AppUtils.createRowLayout(getContext()));
			ActionButton cmdSubmit = new ActionButton(getContext());
			cmdSubmit.setLabel(getContext().getString(StringResources.changeDialogTitle));
			l2.addView(cmdSubmit);
			
			cmdSubmit.setOnClickListener(new ChangePasswordListener(RegistrationView.this, eKey, eUser, eRepeatUser));
			AppUtils.setBackgroundCompat(l1, AppUtils.createRoundedDrawable(0.0F, Color.WHITE, AppUtils.primaryColor, AppUtils.dpToPx(getContext(), 2)));
			dialog = new AlertDialog.Builder(getContext()).setView(l1).create();
		}
		dialog.show();
	}

	/**
	 * Static wrappers like this let the listener classes reach the view's methods. A true result
	 * means the field holds an invalid email and a toast was shown.
	 */
	public static boolean validateInput(RegistrationView view, EditText field) {
		return view.showErrorIfEmpty(field);
	}

	public static void openChangeDialog(RegistrationView view) {
		view.showChangeDialog();
	}

	public static void sendRegistrationFrom(RegistrationView view, EditText eUsr, EditText ePwd) {
		view.sendRegistration(eUsr, ePwd);
	}

	/**
	 * Returns null until showChangeDialog has run once.
	 */
	public static AlertDialog getDialog(RegistrationView view) {
		return view.dialog;
	}
}
