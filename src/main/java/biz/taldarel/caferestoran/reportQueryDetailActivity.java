/*
 * Shows the report built by ReportFactory2.categoryProductsGroupsReport for the row chosen in a
 * parent report, in a ColorTheme view. Filters shared by key with the parent are copied first.
 * Year, month, week, model and user are then taken from the parent's state, and a single date,
 * when present, becomes both ends of the range. After the reload, the view is loaded with the
 * report's rows and fields. The share menu items export the report in four formats.
 */
package biz.taldarel.caferestoran;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

import app.menu.ReportFactory2;
import app.menu.BaseActivity;

import app.entity.view.RecordForm;
import app.entity.view.ColorTheme;
import app.entity.view.FieldDef;

import java.util.List;

public class reportQueryDetailActivity extends BaseActivity {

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
    // Declared final because the completion callback loads data into it.
    final ColorTheme c = new ColorTheme(this);
    c.setExpand(4);
    rootLayout.addView(c);
    setContentView(rootLayout);

    try {
      RecordForm masterEntity = ServerSync.findRequest(getIntent().getStringExtra("entityName"));
      Bundle masterEntityState = masterEntity.getState();
      setTitle(masterEntityState.getString(masterEntity.getExtra("titleField"), ""));

      final RecordForm report = ReportFactory2.categoryProductsGroupsReport(this);
      setBaseEntity(report);
      report.setTitle(masterEntityState.getString(masterEntity.getExtra("titleField"), ""));
      List<FieldDef> reportFields = report.getMultiColumns();

      // Only filters whose key also exists on the parent are copied; the rest keep their own
      // values.
      for (FieldDef column : reportFields) {
        FieldDef column1 = masterEntity.findMultiColumn(column.getKey());

        if (column1 != null) {
          column.setValueAndNotify(column1.getCurrentValue());
        }
      }

      // The two arrays are paired by index, mKeys[i] being the filter and iKeys[i] the state key,
      // so they must keep the same length and order. For example, state "imonth" goes to filter
      // "a_ay".
      String[] mKeys = new String[]{"a_yil", "a_ay", "a_hafta", "a_model", "a_uUsr"};
      String[] iKeys = new String[]{"iyear", "imonth", "iweek", "model", "uUsr"};

      for (int i = 0; i < mKeys.length; i++) {
        // A missing state key writes an empty string over the value copied in the loop above.
        report.setMultiColumnValue(mKeys[i], masterEntityState.getString(iKeys[i], ""));
      }

      String date = masterEntityState.getString("idate", "");

      // One date fills both "a_start" and "a_end", making a one-day range. With no date, the
      // copied range stays.
      if (!date.equals("")) {
        report.setMultiColumnValue("a_start", date);
        report.setMultiColumnValue("a_end", date);

      }

      if (ServerSync.trySync(this)) {
        return;
      }

      report.reload();
      ServerSync ds = new ServerSync();
      ds.runRequestsWithFlag(this, false, new ServerSync.SyncCallback() {
        @Override
        public void onComplete() {

          if (!ServerSync.getHasError()) {
            // On error the view keeps no rows.
            c.load(report.resolveResult(), report.getFields());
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
