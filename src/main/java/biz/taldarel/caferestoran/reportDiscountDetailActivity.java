/*
 * Shows discount details for the period selected in a parent report, named by the "entityName"
 * extra. onCreate copies year, month and date from the parent's state into the
 * "cafDiscountDetailsReport" filters. It reloads that report together with a
 * "cafDiscountFromTotal" scalar. When both finish, it inserts a leading discount-from-total row if
 * the scalar is not zero, then binds the list. The four share menu items export the base entity in
 * the format named on each label.
 */
package biz.taldarel.caferestoran;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

import app.menu.BaseActivity;

import app.entity.view.RecordForm;
import app.entity.view.ReportActivity;
import app.entity.view.DataRows;

public class reportDiscountDetailActivity extends BaseActivity {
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

    ListView lv = AppUtils.createAutoRefreshListView(this);
    rootLayout.addView(lv);

    // The content view is set before loading, so the empty list is already on screen while the
    // requests run.
    setContentView(rootLayout);

    try {

      RecordForm e = ServerSync.findRequest(getIntent().getStringExtra("entityName"));
      setTitle(e.getState().getString(e.getExtra("titleField"), ""));

      RecordForm r = ServerSync.findRequest("cafDiscountDetailsReport");
      setBaseEntity(r);
      // The report title joins the parent's title and the selected row's title value.
      r.setTitle(e.getTitle() + " - " + e.getState().getString(e.getExtra("titleField")));

      r.resolveMultiValues(this);

      // Missing state keys give empty strings, not null.
      String year = e.getState().getString("iyear", "");
      r.setMultiColumnValue("year", year);
      String month = e.getState().getString("imonth", "");
      r.setMultiColumnValue("month", month);
      String date = e.getState().getString("tarih", "");
      r.setMultiColumnValue("date", date);

      if (ServerSync.trySync(this)) {
        return;
      }

      r.reload();

      // Reads the filters back from the report, so both requests use the same year, month and
      // date. The scalar result is stored under "topDiscount", which onComplete reads.
      ServerSync.createDs("cafDiscountFromTotal", "topDiscount")
        .addParam("@year", r.getMultiColumnValue("year"), "Int")
        .addParam("@month", r.getMultiColumnValue("month"), "Int")
        .addParam("@date", r.getMultiColumnValue("date"), "DateTime");
      ServerSync ds = new ServerSync();
      ds.runRequests(this, new ServerSync.SyncCallback() {
        @Override
        public void onComplete() {
          if (ServerSync.getHasError()) {
            return;
          }

          String v = ServerSync.getScalarString("topDiscount");
          double number = AppUtils.parseNumber(v);

          // A scalar that parses to 0 adds no row. A value such as 12.5 adds a row showing it
          // formatted.
          if (number != 0) {
            DataRows r1 = r.loadResult();
            Bundle row = new Bundle();
            row.putString("ack", getString(R.string.discount_from_total));
            row.putString("sumDiscount", AppUtils.formatFixedDefault(number));
            // Inserting at index 0 puts the row first. Only its "ack" and "sumDiscount" entries
            // are set, so other columns of that row are absent.
            r1.getRows().add(0, row);
          }

          ReportActivity adapter = new ReportActivity(reportDiscountDetailActivity.this, r);
          lv.setAdapter(adapter);
        }
      });
    } catch (Exception e) {
      Toast.makeText(this, getString(2131755565) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    htmlItem = menu.add(getString(R.string.share) + " (HTML)");
    // Visibility is decided when the menu is created. If onCreate threw before setBaseEntity,
    // getBaseEntity is null and the items stay hidden.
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
