/*
 * Builds a scrolling settings screen with an app header, a share button, and a table holding the
 * project name, the user description and the account email, each with an icon. Below the table sit
 * the action buttons and toggles. Tapping an edit icon opens a text-input dialog through editName
 * or editDesc. The dialog's result goes through the static finish helpers to updateName or
 * updateDesc, which check the text, queue a server request and run a ServerSync pass. The visible
 * TextView changes only in the completion callback, and only when no error was recorded. Several
 * steps cast the hosting Context to Activity or BaseActivity, so this view must be built from such
 * an activity.
 */
package biz.taldarel.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import app.entity.view.ApiRequest;
import app.entity.view.ColorPalette;
import app.entity.view.ColorTheme;
import app.entity.view.LabelView;
import app.entity.view.StringResources;
import app.entity.view.FormBuilder;

public class SettingsView extends ScrollView
{
	/**
	 * Read only inside the constructor, so it must be set before a SettingsView is created;
	 * changing it later does not add or remove the toggle on existing views.
	 */
	public static boolean devMode = false;

	/**
	 * ack fills the name row and userAck fills the description row. The email argument only
	 * decides whether the feedback button appears; the email row shows ServerSync.getUserEmail()
	 * instead.
	 */
	public SettingsView(final Context context, String ack, String userAck, String email)
	{
		super(context);
		LinearLayout.LayoutParams scrollViewParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(scrollViewParams);
		// These paddings are raw pixels, unlike the row paddings below, which go through dpToPx.
		this.setPadding(50, 50, 50, 50);
		final LinearLayout layout = AppUtils.createVerticalLayout(this.getContext());
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(0xFFFFFFFF);
		this.addView(layout);

		layout.addView(buildHeader(context));
		layout.addView(AppUtils.createRowLayout(this.getContext()));

		ImageView shareImage=new ImageView(this.getContext());
		shareImage.setImageDrawable(AppUtils.tintDrawable(this.getContext(), android.R.drawable.ic_menu_share, 0xFF000000));
		AppUtils.setBackgroundRes(shareImage, ColorPalette.selectableBackground);
		shareImage.setOnClickListener
		(
			new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Shares the store link as plain text through a system chooser, so the user
					// picks the target app.
					Intent shareIntent=new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getPlayStoreUrl(SettingsView.this.getContext()));
					SettingsView.this.getContext().startActivity(Intent.createChooser(shareIntent, "Share"));
				}
			}
		);
		layout.addView(shareImage);
		layout.addView(AppUtils.createRowLayout(this.getContext()));

		// Declared final so the click listeners can capture them; the edit callbacks then write
		// the confirmed text back into these same TextViews.
		final TextView nameView;
		final TextView descView;
		int rowPaddingH=AppUtils.dpToPx(this.getContext(), 7);
		int rowPaddingV=AppUtils.dpToPx(this.getContext(), 5);
		TableLayout table=AppUtils.createTableLayout(this.getContext(), Boolean.TRUE);
		AppUtils.setHeight(table, LayoutParams.WRAP_CONTENT);
		AppUtils.setWidth(table, LayoutParams.WRAP_CONTENT);
		layout.addView(table);
		ViewGroup nameRow=FormBuilder.buildRow(this.getContext(), true);
		table.addView(nameRow);
		nameView=ColorTheme.createTextView(this.getContext());
		nameView.setText(ack);
		nameView.setPadding(rowPaddingH, rowPaddingV, rowPaddingH, rowPaddingV);
		nameView.setTextColor(0xFF000000);
		nameView.setTextSize(20.0F);
		ColorTheme.setViewWeight(nameView);
		// When login is not remembered, the name icon gets no selectable background, shows the
		// read-only icon and gets no click listener, so the name cannot be edited from this
		// screen.
		ImageView imgEditName=ColorTheme.createImageView(this.getContext(), ServerSync.getRememberLogin()?ColorPalette.selectableBackground:0);
		imgEditName.setImageResource(ServerSync.getRememberLogin()?ColorPalette.editIcon:ColorPalette.readOnlyIcon);
		imgEditName.setPadding(rowPaddingH, rowPaddingV, rowPaddingH, rowPaddingV);
		nameRow.addView(imgEditName);
		if(ServerSync.getRememberLogin())
			imgEditName.setOnClickListener
			(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SettingsView.startNameEdit(SettingsView.this, nameView);
					}
				}
			);
		nameRow.addView(nameView);
		ViewGroup descRow=FormBuilder.buildRow(this.getContext(), true);
		table.addView(descRow);
		descView=ColorTheme.createTextView(this.getContext());
		descView.setText(userAck);
		descView.setPadding(rowPaddingH, rowPaddingV, rowPaddingH, rowPaddingV);
		descView.setTextColor(0xFF000000);
		ColorTheme.setViewWeight(descView);
		// Unlike the name, the description is always editable, whatever the remembered-login
		// state.
		ImageView imgEditDesc=ColorTheme.createImageView(this.getContext(), ColorPalette.selectableBackground);
		imgEditDesc.setImageResource(ColorPalette.editIcon);
		imgEditDesc.setPadding(rowPaddingH, rowPaddingV, rowPaddingH, rowPaddingV);

		descRow.addView(imgEditDesc);
		imgEditDesc.setOnClickListener
		(
			new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SettingsView.startDescEdit(SettingsView.this, descView);
				}
			}
		);
		descRow.addView(descView);

		ViewGroup emailRow=FormBuilder.buildRow(this.getContext(), true);
		table.addView(emailRow);
		TextView emailView=ColorTheme.createTextView(this.getContext());
		// Shows the stored user email, not the email passed to the constructor.
		emailView.setText(ServerSync.getUserEmail());
		emailView.setPadding(rowPaddingH, rowPaddingV, rowPaddingH, rowPaddingV);
		emailView.setTextColor(0xFF000000);
		ColorTheme.setViewWeight(emailView);
		ImageView imgDeleteAccount=ColorTheme.createImageView(this.getContext(), ColorPalette.selectableBackground);
		imgDeleteAccount.setImageResource(ColorPalette.deleteIcon);
		imgDeleteAccount.setPadding(rowPaddingH, rowPaddingV, rowPaddingH, rowPaddingV);
		emailRow.addView(imgDeleteAccount);
		imgDeleteAccount.setOnClickListener
		(
			new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The app restarts only when openUrl reports success and a main activity
					// instance exists. Casting the view's context to Activity throws if the view
					// is hosted by a plain Context.
					if(AppUtils.openUrl((Activity) view.getContext(), "https://shop.example/delete-my-account/")
							&& dMainActivity.getInstance()!=null)
					{
						dMainActivity.getInstance().restartApp();
					}
				}
			}
		);

		emailRow.addView(emailView);

		LinearLayout buttonsLayout=new LinearLayout(this.getContext());
		buttonsLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams buttonsLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonsLayoutParams.setMargins(0, AppUtils.dpToPx(this.getContext(), 20), 0, 0);
		buttonsLayout.setLayoutParams(buttonsLayoutParams);
		buttonsLayout.setGravity(Gravity.CENTER);
		layout.addView(buttonsLayout);

		LabelView btnChangePass=createButton();
		btnChangePass.setLabelText(this.getContext().getString(StringResources.changePassword));
		buttonsLayout.addView(btnChangePass);

		btnChangePass.setOnClickListener
		(
			new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					SettingsView.this.getContext().startActivity(new Intent(SettingsView.this.getContext(), dChangePassActivity.class));
				}
			}
		);

		// With a null or empty email no feedback button is added, so showFeedbackDialog can never
		// be reached with an empty address from here.
		if(email!=null && !email.equals(""))
		{
			LabelView btnAckText=createButton();
			btnAckText.setLabelText(this.getContext().getString(StringResources.sendFeedback));
			buttonsLayout.addView(btnAckText);

			btnAckText.setOnClickListener
			(
				new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						showFeedbackDialog(view, email);
					}
				}
			);
		}
		// Needs both devMode and a remembered login. If either is false, neither the label nor the
		// toggle exists.
		if(devMode && ServerSync.getRememberLogin())
		{
			TextView dummyClsAct=AppUtils.createTextView(context);
			AppUtils.setWidth(dummyClsAct, AppUtils.spToPx(this.getContext(), 90));
			dummyClsAct.setText(StringResources.clsActLabel);
			dummyClsAct.setPadding(rowPaddingH, AppUtils.dpToPx(this.getContext(), 20), rowPaddingH, rowPaddingV);
			buttonsLayout.addView(dummyClsAct);
			ToggleButton tDummyClsAct=new ToggleButton(context);
			buttonsLayout.addView(tDummyClsAct);
			// The checked state is set before the listener is attached, so setting up the screen
			// does not fire a server request.
			tDummyClsAct.setChecked(ServerSync.isClsActOff());
			tDummyClsAct.setOnCheckedChangeListener
			(
				new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, final boolean b)
					{
						// When trySync returns true the handler stops before anything is queued,
						// and the toggle keeps its new position.
						if(ServerSync.trySync(SettingsView.this.getContext()))
						    return;
						// Queues the flag change, then runs a sync. The local flag is written only
						// in the callback, and only when the sync reports no error.
						ServerSync.sendSetClsAct(b);
						ServerSync serverSync=new ServerSync();
						serverSync.runSync((Activity) SettingsView.this.getContext(), new ServerSync.SyncCallback()
						{
							@Override
							public void onComplete()
							{
								if(!ServerSync.getHasError())
									ServerSync.setClsActLocal(b);
							}
						});
					}
				}
			);
		}

		TextView lblKeepScreen=AppUtils.createTextView(context);
		AppUtils.setWidth(lblKeepScreen, AppUtils.spToPx(this.getContext(), 90));
		lblKeepScreen.setText(StringResources.keepScreenOn);
		lblKeepScreen.setPadding(rowPaddingH, AppUtils.dpToPx(this.getContext(), 20), rowPaddingH, rowPaddingV);
		buttonsLayout.addView(lblKeepScreen);
		// Throws ClassCastException unless the hosting activity is a BaseActivity. The keep-screen
		// state is read from and written to that activity.
		final BaseActivity baseContext=(BaseActivity) this.getContext();
		ToggleButton tKeepScreen=new ToggleButton(context);
		buttonsLayout.addView(tKeepScreen);
		// As with the dev toggle, the initial state is applied before the listener, so
		// construction does not call setKeepScreen.
		tKeepScreen.setChecked(baseContext.isKeepScreen());
		tKeepScreen.setOnCheckedChangeListener
		(
			new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b)
				{
					baseContext.setKeepScreen(b);
				}
			}
		);
	}

	/**
	 * Uses ServerSync.getUserDesc() as the address. When it is null or empty the method returns
	 * without showing anything.
	 */
	public static void showFeedback(View view)
	{
		final String email=ServerSync.getUserDesc();
		if(email==null || email.equals(""))
			return;
		showFeedbackDialog(view, email);
	}

	/**
	 * Joins the three feedback strings with blank lines between them for the dialog. Pressing OK
	 * sends the user to a chooser with a send intent addressed to email, with subject "Feedback"
	 * and a body of the project ack, a "Product ID:" line with the role id, then three newlines
	 * for the user's text.
	 */
	public static void showFeedbackDialog(final View view, final String email)
	{
		final String message1=view.getContext().getString(StringResources.feedbackMessage1);
		final String message2=view.getContext().getString(StringResources.feedbackMessage2);
		final String message3=view.getContext().getString(StringResources.feedbackMessage3);

		AlertDialog.Builder b=new AlertDialog.Builder(view.getContext());
		b.setTitle("").setMessage(message1+"\n\n"+message2+"\n\n"+message3).setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				final Intent emailIntent=new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
				String appId=ServerSync.getProjectAck();
				emailIntent.putExtra(Intent.EXTRA_TEXT, appId+"\nProduct ID: "+ServerSync.getRoleId()+"\n\n\n" );
				Intent result=Intent.createChooser(emailIntent, view.getContext().getString(StringResources.sendFeedback));
				view.getContext().startActivity(result);
			}
		})
		.show();
	}

	/**
	 * Returns a horizontal row with an optional image on the left and a vertical stack on the
	 * right: the app name at 18sp above a "Version: " line from AppUtils.getAppVersion.
	 */
	public static LinearLayout buildHeader(final Context context)
	{
		LinearLayout horiz=AppUtils.createHorizontalLayout(context);
		AppUtils.setWrapContent(horiz);

		// AppUtils.headerImageRes is used as a drawable resource id. Zero leaves out the image and
		// its 5dp right margin.
		if(AppUtils.headerImageRes!=0)
		{
			ImageView imgView=AppUtils.createImageView(context);
			imgView.setAdjustViewBounds(true);
			imgView.setMaxHeight(AppUtils.spToPx(context, 30));
			imgView.setImageResource(AppUtils.headerImageRes);
			AppUtils.setMargins(imgView, 0, 0, AppUtils.dpToPx(context, 5), 0);
			horiz.addView(imgView);
		}
		LinearLayout vert=AppUtils.createVerticalLayout(context);
		vert.setGravity(Gravity.CENTER_VERTICAL);
		vert.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		horiz.addView(vert);
		TextView txt=AppUtils.createTextView(context);
		AppUtils.setWrapContent(txt);
		txt.setText(StringResources.appName);
		txt.setTextSize(18.0F);
		vert.addView(txt);

		txt=AppUtils.createTextView(context);
		AppUtils.setWrapContent(txt);
		txt.setText("Version: "+AppUtils.getAppVersion(context));
		vert.addView(txt);
		return horiz;
	}

	/**
	 * Returns an unlabelled LabelView that fills the width with a 10dp bottom margin; callers set
	 * the label and click listener.
	 */
	public final LabelView createButton()
	{
		LabelView btn=new LabelView(this.getContext());
		AppUtils.setMargins(btn, 0, 0, 0, AppUtils.dpToPx(this.getContext(), 10));
		AppUtils.setWidth(btn, LayoutParams.MATCH_PARENT);
		return btn;
	}

	/**
	 * Whitespace-only input reopens the name dialog and shows a value-required toast. Otherwise it
	 * queues a rename for the current role id and runs a sync. On success it sets the TextView,
	 * the main activity title, and starts a full sync.
	 */
	public final void updateName(final String value, final TextView nameView)
	{
		final String newName=value;
		if(newName.trim().equals(""))
		{
			editName(nameView);
            AppUtils.showToast(this.getContext(), this.getContext().getString(StringResources.valueRequired));
			return;
		}
		// When trySync returns true, the entered name is dropped with no request sent.
		if(ServerSync.trySync(this.getContext()))
            return;

		ServerSync.sendRenameProject(ServerSync.getRoleId(), newName);
		ServerSync serverSync=new ServerSync();
		serverSync.runSync((Activity) this.getContext(), new ServerSync.SyncCallback()
		{
			@Override
			public void onComplete()
			{
				if(ServerSync.getHasError())
					return;
				nameView.setText(newName);
				// Any exception here is swallowed. If dMainActivity.getInstance() is null, the
				// title and the full sync are skipped, but nameView already shows the new name.
				try
				{
					dMainActivity.getInstance().setTitle(newName);
					if(ServerSync.trySync(SettingsView.this.getContext()))
                    	return;
					ServerSync serverSync=new ServerSync();
					serverSync.runFullSync((Activity) SettingsView.this.getContext(), true, new ServerSync.SyncCallback()
					{
						@Override
						public void onComplete()
						{
						}
					});
				}
				catch(Exception err)
				{}
			}
		});
	}

	public final void updateDesc(final String value, final TextView descView)
	{
		final String newDesc=value;
		// The same blank check as for the name: "   " reopens the dialog, but " x " is sent as
		// typed, untrimmed.
		if(newDesc.trim().equals(""))
		{
			editDesc(descView);
            AppUtils.showToast(this.getContext(), this.getContext().getString(StringResources.valueRequired));
			return;
		}
		if(ServerSync.trySync(this.getContext()))
            return;

		// Two requests go into the queue before the sync. The first is an ApiRequest "setUserDesc"
		// carrying the text as parameter @ack of type VarChar; the second is whatever
		// sendUserDescRequest adds.
		ApiRequest apiRequest=new ApiRequest("setUserDesc", "", "").addParam("@ack", newDesc, "VarChar");
		ServerSync.enqueue(apiRequest);

		ServerSync.sendUserDescRequest();
		ServerSync serverSync=new ServerSync();
		serverSync.runSync((Activity) this.getContext(), new ServerSync.SyncCallback()
		{
			@Override
			public void onComplete()
			{
				if(ServerSync.getHasError())
					return;
				// The local value and the view change only after an error-free sync, so a failed
				// sync leaves the old text visible.
				ServerSync.setUserAck(newDesc);
				descView.setText(newDesc);
			}
		});
	}

	/**
	 * These static helpers only forward to the instance methods; the edit cycle is start, dialog,
	 * finish, update.
	 */
	public static void startNameEdit(SettingsView view, TextView nameView)
	{
		view.editName(nameView);
	}

	public static void startDescEdit(SettingsView view, TextView descView)
	{
		view.editDesc(descView);
	}

	public static void finishDescEdit(SettingsView view, String value, TextView descView)
	{
		view.updateDesc(value, descView);
	}

	public static void finishNameEdit(SettingsView view, String value, TextView nameView)
	{
		view.updateName(value, nameView);
	}

	/**
	 * Opens a text-input dialog prefilled with the current name. Its result goes back through
	 * finishNameEdit to updateName, and blank input there reopens this dialog.
	 */
	public final void editName(final TextView nameView)
	{
		AppUtils.showTextInputDialog(this.getContext(), this.getContext().getString(StringResources.editTitle), nameView.getText().toString(), 500, new BaseActivity.ActionCallback()
		{
			@Override
			public void onResult(String value)
			{
				finishNameEdit(SettingsView.this, value, nameView);
			}
		});
	}

	/**
	 * Works like editName for the description. Only the numeric argument differs: 100 here, 500
	 * there.
	 */
	public final void editDesc(final TextView descView)
	{
		AppUtils.showTextInputDialog(this.getContext(), this.getContext().getString(StringResources.editTitle), descView.getText().toString(), 100, new BaseActivity.ActionCallback()
		{
			@Override
			public void onResult(String value)
			{
				finishDescEdit(SettingsView.this, value, descView);
			}
		});
	}
}
