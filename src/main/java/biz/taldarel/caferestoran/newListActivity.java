/*
 * Shared base for the order list screens. It registers report page handlers before the base
 * onCreate runs, attaches the in-app purchase manager on create and again on every resume, and
 * shows any pending notice after each list fill.
 */
package biz.taldarel.caferestoran;

import android.os.Bundle;

import app.entity.view.RecordForm;
import app.menu.NoticeHelper;
import app.menu.ReportSetup;

import biz.taldarel.lib.BaseEntityActivity;

public class newListActivity extends BaseEntityActivity {

    @Override
    public void afterFill(RecordForm entity) {
        super.afterFill(entity);

        NoticeHelper.showPendingNotice(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ReportSetup.registerPageHandlers(this);
        super.onCreate(savedInstanceState);
        InAppPurchaseManager.attachActivity(this);
    }

    @Override
    public void onResume() {
        InAppPurchaseManager.attachActivity(this);
        super.onResume();
    }

}
