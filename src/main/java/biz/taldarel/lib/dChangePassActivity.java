/*
 * Hosts ChangePassView and sends its checked passwords to the server through ServerSync. After an
 * error-free sync, the scalar "changePass" result decides the outcome. "-1" and "-2" show error
 * toasts; any other value counts as success, stores the new password as the role key, saves email
 * and key with UserCredentials, and closes the screen.
 */
package biz.taldarel.lib;

import android.os.Bundle;
import android.view.ViewGroup;

import app.entity.view.StringResources;
import app.entity.view.UserCredentials;

public class dChangePassActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTitle(this.getString(StringResources.changePassword));
		this.enableHomeButton();

		ViewGroup coordinatorLayout=AppUtils.createCoordinatorLayout(this);
		this.setContentView(coordinatorLayout);

		ChangePassView loginView=new ChangePassView(this);
		loginView.setChangePassListener
		(
			new ChangePassView.PassChangeListener()
			{
				@Override
				public void onPasswordSubmit(String oldPass, String newPass, String repeatPass)
				{
					// When trySync returns true, nothing is queued and the form stays open with
					// its input.
					if(ServerSync.trySync(dChangePassActivity.this))
            			return;
					ServerSync.changePassword(oldPass, newPass, repeatPass);
					ServerSync serverSync=new ServerSync();
					serverSync.runSync(dChangePassActivity.this, new ServerSync.SyncCallback()
					{
						@Override
						public void onComplete()
						{
							if(ServerSync.getHasError())
								return;
							String result=ServerSync.getScalarString("changePass");
							if(result.equals("-1"))
								AppUtils.showToastRes(dChangePassActivity.this, StringResources.passwordMismatch);
							else if(result.equals("-2"))
								AppUtils.showToastRes(dChangePassActivity.this, StringResources.changePasswordFailed);
							else
							{
								AppUtils.showToastRes(dChangePassActivity.this, StringResources.passwordChanged);
								// The role key must be set before save, because save reads it back
								// through getRoleKey.
								ServerSync.setRoleKey(newPass);
								new UserCredentials(dChangePassActivity.this).save(ServerSync.getUserEmail(), ServerSync.getRoleKey());
								dChangePassActivity.this.finish();
							}
						}
					});
				}
			}
		);
		coordinatorLayout.addView(loginView);
	}
}
