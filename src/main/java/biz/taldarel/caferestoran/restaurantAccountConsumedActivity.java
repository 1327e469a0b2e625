/*
 * Lists the "cafOrderInApp" records for one purchase. The screen is titled from the "title" extra
 * and filtered by the "purchaseToken" extra. After reload, the callback attaches a report adapter
 * and shows the row count followed by the records string.
 */
package biz.taldarel.caferestoran;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.entity.view.DataTableAdapter;
import app.entity.view.FieldValidator;
import app.entity.view.RecordForm;
import app.entity.view.ReportActivity;
import app.menu.BaseActivity;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

public class restaurantAccountConsumedActivity extends BaseActivity {
  public CoordinatorLayout root;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enableHomeButton();

    root = AppUtils.createCoordinatorLayout(this);
    final FieldValidator listView = new FieldValidator(this);
    root.addView(listView);

    final TextView countView = AppUtils.createHintView(this);
    root.addView(countView);

    setContentView(root);
    try {
      setTitle(this.getIntent().getStringExtra("title"));

      final RecordForm entity = ServerSync.findRequest("cafOrderInApp");

      setBaseEntity(entity);

      // The token is set before reload so that the reload sees it.
      entity.setMultiColumnValue("purchaseToken", getIntent().getStringExtra("purchaseToken"));


      // When trySync returns true, onCreate ends without reloading, and both the list and the
      // count stay empty.
      if (ServerSync.trySync(this))
        return;
      entity.reload();
      // The adapter and the count are set only after sync completes without the error flag.
      new ServerSync().syncThenOnce(this, false, new ServerSync.SyncCallback() {
        @Override
        public void onComplete() {
          if (ServerSync.getHasError())
            return;
          DataTableAdapter adapter = new ReportActivity(restaurantAccountConsumedActivity.this, entity);
          listView.setAdapter(adapter);
          countView.setText(adapter.getCount() + " " + getString(R.string.records));
        }
      });

    } catch (Exception ex) {
      Toast.makeText(this, getString(2131755565) + " - " + ex.getMessage(), Toast.LENGTH_LONG).show();
    }
  }
}
