/*
 * Shows the "cafExpensesReport" for the row chosen in a parent report named by the "entityName"
 * extra. First it copies every filter value whose key the parent also has. Then it overwrites
 * year, month and week from the parent's state, and when a date is present it uses that date as
 * both ends of the range. After the reload it binds a ReportActivity adapter to a FieldValidator
 * view. The share menu items export the report in four formats.
 */
package biz.taldarel.caferestoran;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

import app.menu.BaseActivity;

import app.entity.view.FieldValidator;
import app.entity.view.RecordForm;
import app.entity.view.ReportActivity;
import app.entity.view.FieldDef;

import java.util.List;

public class reportExpensesDetailActivity extends BaseActivity {
  public CoordinatorLayout rootLayout;
  public MenuItem htmlItem;
  public MenuItem jsonItem;
  public MenuItem xmlItem;
  public MenuItem csvItem;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enableHomeButton();
    rootLayout = AppUtils.createCoordinatorLayout(this);
    // Declared final because the completion callback sets the adapter on it.
    final FieldValidator list = new FieldValidator(this);
    rootLayout.addView(list);
    setContentView(rootLayout);

    try {
      RecordForm masterEntity = ServerSync.findRequest(getIntent().getStringExtra("entityName"));
      Bundle masterEntityState = masterEntity.getState();
      setTitle(masterEntityState.getString(masterEntity.getExtra("titleField"), ""));
      final RecordForm report = ServerSync.findRequest("cafExpensesReport");
      report.setTitle(masterEntityState.getString(masterEntity.getExtra("titleField"), ""));
      setBaseEntity(report);
      List<FieldDef> reportFields = report.getMultiColumns();

      // Only filters whose key also exists on the parent are copied; the rest keep their own
      // values.
      for (FieldDef column : reportFields) {
        FieldDef column1 = masterEntity.findMultiColumn(column.getKey());

        if (column1 != null) {
          column.setValueAndNotify(column1.getCurrentValue());
        }
      }


      // Each key is read from the parent's state and written to the filter of the same name. A
      // missing key writes an empty string over the value copied in the loop above.
      String[] iKeys = new String[]{"iYear", "iMonth", "iWeek"};

      for (String key1 : iKeys) {
        report.setMultiColumnValue(key1, masterEntityState.getString(key1, ""));
      }
      String date = masterEntityState.getString("iDate", "");

      // A single day sets date1 and date2 to the same value, giving a one-day range. With no date,
      // the range copied from the parent stays.
      if (!date.equals("")) {
        report.setMultiColumnValue("date1", date);
        report.setMultiColumnValue("date2", date);

      }

      // When trySync returns true, nothing is loaded and the list stays empty.
      if (ServerSync.trySync(this)) {
        return;
      }

      report.reload();
      ServerSync ds = new ServerSync();
      ds.runRequestsWithFlag(this, false, new ServerSync.SyncCallback() {
        @Override
        public void onComplete() {

          // On error no adapter is set, so the list stays empty.
          if (!ServerSync.getHasError()) {
            ReportActivity adapter = new ReportActivity(reportExpensesDetailActivity.this, report);
            list.setAdapter(adapter);
          }
        }
      });
    } catch (Exception e) {
      Toast.makeText(this, getString(2131755565) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    htmlItem = menu.add(getString(R.string.share) + " (HTML)");
    // If onCreate threw before setBaseEntity, getBaseEntity is null and every share item is
    // hidden.
    htmlItem.setVisible(getBaseEntity() != null && getBaseEntity().getVisible());
    jsonItem = menu.add(getString(R.string.share) + " (JSON)");
    jsonItem.setVisible(getBaseEntity() != null && getBaseEntity().getVisible());
    xmlItem = menu.add(getString(R.string.share) + " (XML)");
    xmlItem.setVisible(getBaseEntity() != null && getBaseEntity().getVisible());
    csvItem = menu.add(getString(R.string.share) + " (CSV)");
    csvItem.setVisible(getBaseEntity() != null && getBaseEntity().getVisible());

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item == htmlItem) {
      // Format codes are 0 HTML, 1 JSON, 2 XML and 3 CSV, matching the item labels.
      exportEntity(getBaseEntity(), 0);
      return true;
    }

    if (item == jsonItem) {
      exportEntity(getBaseEntity(), 1);
      return true;
    }

    if (item == xmlItem) {
      exportEntity(getBaseEntity(), 2);
      return true;
    }

    if (item == csvItem) {
      exportEntity(getBaseEntity(), 3);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
