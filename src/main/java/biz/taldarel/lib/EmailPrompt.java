/*
 * Shows an invitation dialog after a new user account is saved, offering to email the new user a
 * Play Store link and their user name. Both buttons dismiss the dialog and finish the owning
 * activity with a result, so the account screen closes whichever button is chosen.
 */
package biz.taldarel.lib;

import android.app.AlertDialog;

import app.entity.view.RecordForm;
import app.entity.view.StringResources;

public class EmailPrompt implements BaseActivity.SoundCallback {
    final dUserAccountsActivity activity;
    final RecordForm entity;
    public EmailPrompt(dUserAccountsActivity act, RecordForm ent) {
        activity = act;
        entity = ent;
    }

    @Override
    public void call() {
        new AlertDialog.Builder(activity).setTitle(StringResources.inviteTitle)
                .setMessage(StringResources.inviteMessage).setIcon(android.R.drawable.ic_dialog_email)
                .setPositiveButton(StringResources.inviteSendButton, (d, w) -> {
                    try {
                        String url = AppUtils.getPlayStoreUrl(activity);
                        // The recipient is the record's "usr" field, which also appears in the
                        // HTML body after the store link. AppUtils.lastTitle closes the message.
                        AppUtils.sendEmail(activity,
                                entity.getFieldValue("usr"),
                                activity.getString(StringResources.inviteSubject),
                                activity.getString(StringResources.inviteIntro) + activity.getString(StringResources.inviteLinkLabel) + ": "
                                        + "<a href='" + url + "'>" + url + "</a><br><br>"
                                        + activity.getString(StringResources.userLabel) + " : " + entity.getFieldValue("usr") + "<br><br>"
                                        + activity.getString(StringResources.inviteInstructions) + "<br><br>"
                                        + activity.getString(StringResources.inviteClosing) + "<br><br>" +  AppUtils.lastTitle
                        );
                    } catch (Exception e) {
                        // A send failure only shows a toast. The dialog still closes and the
                        // activity still finishes.
                        AppUtils.showToast(activity, e.getMessage());
                    }
                    d.dismiss();
                    activity.finishWithResult();
                })
                .setNegativeButton(StringResources.inviteSkipButton, (d, w) -> {
                    d.dismiss();
                    activity.finishWithResult();
                }).show();
    }
}
