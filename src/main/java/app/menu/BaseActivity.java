/*
 * Base for the app's screens: it registers page handlers before the parent's onCreate runs, and
 * attaches itself to the purchase manager on create and again on each resume.
 */
package app.menu;

import android.os.Bundle;

public abstract class BaseActivity extends biz.taldarel.lib.BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ReportSetup.registerPageHandlers(this);
        super.onCreate(savedInstanceState);
        biz.taldarel.caferestoran.InAppPurchaseManager.attachActivity(this);
    }

    @Override
    public void onResume() {
        biz.taldarel.caferestoran.InAppPurchaseManager.attachActivity(this);
        super.onResume();
    }
}
