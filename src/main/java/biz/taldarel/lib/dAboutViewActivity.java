/*
 * Shows the settings screen under the about title, inside a coordinator layout with a home button.
 * applyUserAck runs first, so the ServerSync values passed to the SettingsView constructor are
 * read after that call.
 */
package biz.taldarel.lib;

import android.os.Bundle;
import android.view.ViewGroup;

import app.entity.view.StringResources;

public class dAboutViewActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setTitle(this.getString(StringResources.aboutTitle));
		this.enableHomeButton();

		ViewGroup coordinatorLayout=AppUtils.createCoordinatorLayout(this);
		this.setContentView(coordinatorLayout);

		ServerSync.applyUserAck();
		coordinatorLayout.addView(new SettingsView(this, ServerSync.getProjectAck(), ServerSync.getUserAck(), ServerSync.getUserDesc()));
	}
}
