/*
 * Builds a centred password-change form with three password fields and a button. On a tap, each
 * field is checked for content in turn (old, new, repeat), then new and repeat must match exactly.
 * Only then are all three strings handed to the registered PassChangeListener. The view does no
 * network work; without a listener, a valid submit does nothing.
 */
package biz.taldarel.lib;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.entity.view.LabelView;
import app.entity.view.StringResources;

public class ChangePassView extends ScrollView
{
	public ChangePassView(final Context context)
	{
		super(context);
		LinearLayout.LayoutParams scrollViewParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(scrollViewParams);

		LinearLayout layout=AppUtils.createVerticalLayout(this.getContext());
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		this.addView(layout);

		LinearLayout vertical=AppUtils.createVerticalLayout(this.getContext());
		AppUtils.setWidth(vertical, AppUtils.spToPx(context, 140));
		vertical.setGravity(Gravity.CENTER_HORIZONTAL);
		vertical.setPadding(0, AppUtils.dpToPx(context, 30), 0, 0);
		layout.addView(vertical);

		final EditText oldPassField=AppUtils.createEditText(this.getContext());
		// The class and variation flags together mask the typed characters; the same pair is used
		// on all three fields.
		oldPassField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		oldPassField.setEms(10);
		oldPassField.setHint(StringResources.oldPasswordHint);
		vertical.addView(oldPassField);

		vertical.addView(AppUtils.createRowLayout(this.getContext()));

		final EditText newPassField=AppUtils.createEditText(this.getContext());
		newPassField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPassField.setEms(10);
		newPassField.setHint(StringResources.newPasswordHint);
		vertical.addView(newPassField);

		vertical.addView(AppUtils.createRowLayout(this.getContext()));

		final EditText repeatPassField=AppUtils.createEditText(this.getContext());
		repeatPassField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		repeatPassField.setEms(10);
		repeatPassField.setHint(StringResources.repeatPasswordHint);
		vertical.addView(repeatPassField);

		vertical.addView(AppUtils.createRowLayout(this.getContext()));

		LabelView btnChangePass=new LabelView(this.getContext());
		btnChangePass.setLabelText(this.getContext().getString(StringResources.changeButton));
		vertical.addView(btnChangePass);
		btnChangePass.setOnClickListener
		(
			new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The first empty field stops the checks, so only one required message shows
					// per tap.
					if(!AppUtils.validateNotEmpty(oldPassField, view.getContext().getString(StringResources.oldPasswordRequired)))
						return;
					if(!AppUtils.validateNotEmpty(newPassField, view.getContext().getString(StringResources.newPasswordRequired)))
						return;
					if(!AppUtils.validateNotEmpty(repeatPassField, view.getContext().getString(StringResources.repeatPasswordRequired)))
						return;

					// The comparison is exact and case-sensitive with no trimming, so "abc " and
					// "abc" count as a mismatch.
					if(!newPassField.getText().toString().equals(repeatPassField.getText().toString()))
					{
                        AppUtils.showToast(ChangePassView.this.getContext(), view.getContext().getString(StringResources.passwordMismatch));
						return;
					}
					// The listener field is read on every tap, so a listener set after
					// construction still takes effect.
					if(changePassListener!=null)
						changePassListener.onPasswordSubmit(oldPassField.getText().toString(), newPassField.getText().toString(), repeatPassField.getText().toString());
				}
			}
		);
	}

	public void setChangePassListener(PassChangeListener listener)
	{
		changePassListener=listener;
	}

	/**
	 * Public, so it can also be assigned directly, bypassing setChangePassListener.
	 */
	public PassChangeListener changePassListener;

	public interface PassChangeListener
	{
		void onPasswordSubmit(String oldPass, String newPass, String repeatPass);
	}
}
