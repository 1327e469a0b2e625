/*
 * Shows a tax-rate detail report for a record chosen on an earlier screen. onCreate finds the
 * source form named by the "entityName" extra and titles the screen from that form's title field.
 * It copies the source's year, month and date values into the "cafTaxRateDetailsReport" form,
 * reloads that form and binds it to an auto-refreshing list once sync completes. The options menu
 * then offers print and four share formats, each routed through the base entity set here.
 */
package biz.taldarel.caferestoran;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.entity.view.RecordForm;
import app.entity.view.ReportActivity;
import app.menu.BaseActivity;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

public class reportTaxRateDetailActivity extends BaseActivity {

    public MenuItem printItem;
    public MenuItem csvItem;
    public MenuItem htmlItem;
    public MenuItem jsonItem;
    public MenuItem xmlItem;
    public CoordinatorLayout root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton();

        root = AppUtils.createCoordinatorLayout(this);
        final ListView listView = AppUtils.createAutoRefreshListView(this);
        root.addView(listView);
        setContentView(root);
        try {
            // If this lookup yields null, the dereference two lines down throws, and the catch
            // block reports it as a long toast.
            final RecordForm sourceEntity = ServerSync.findRequest(this.getIntent().getStringExtra("entityName"));

            String myTitle = sourceEntity.getState().getString(sourceEntity.getExtra("titleField"), "");
            setTitle(myTitle);

            final RecordForm reportEntity = ServerSync.findRequest("cafTaxRateDetailsReport");
            // The base entity is set here because the options menu and the export handlers read it
            // through getBaseEntity. While it is null, every menu item stays hidden.
            setBaseEntity(reportEntity);

            reportEntity.setTitle(sourceEntity.getTitle() + " - " + sourceEntity.getState().getString(sourceEntity.getExtra("titleField")));

            reportEntity.resolveMultiValues(this);

            // Only non-empty source values are copied. For example, when "imonth" is blank, the
            // report's "month" column keeps whatever value it already had.
            copyStringField(sourceEntity, "iyear", reportEntity, "year");
            copyStringField(sourceEntity, "imonth", reportEntity, "month");
            copyStringField(sourceEntity, "tarih", reportEntity, "date");

            // When trySync returns true, onCreate stops here. No reload runs and no adapter is
            // attached in this pass.
            if (ServerSync.trySync(this))
                return;
            reportEntity.reload();
            // The adapter is attached only in the completion callback, and only if no error flag
            // is set. A failed load leaves the list empty.
            new ServerSync().syncThen(this, new ServerSync.SyncCallback() {
                @Override
                public void onComplete() {
                    if (ServerSync.getHasError())
                        return;
                    listView.setAdapter(new ReportActivity(reportTaxRateDetailActivity.this, reportEntity));
                }
            });

        } catch (Exception ex) {
            Toast.makeText(this, getString(2131755565) + " - " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        printItem = menu.add(getString(R.string.print));
        // Print visibility follows getCompact, while the four share items follow getVisible.
        printItem.setVisible(getBaseEntity() != null && getBaseEntity().getCompact());

        htmlItem = menu.add(getString(R.string.share) + " (HTML)");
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
        // Items are matched by identity against the references stored in onCreateOptionsMenu. The
        // export indices 0 to 3 follow the HTML, JSON, XML and CSV labels in the order they were
        // added.
        if (item == printItem) {
            getBaseEntity().onListenerAttached(this);
            return true;
        } else if (item == htmlItem) {
            exportEntity(getBaseEntity(), 0);
            return true;
        } else if (item == jsonItem) {
            exportEntity(getBaseEntity(), 1);
            return true;
        } else if (item == xmlItem) {
            exportEntity(getBaseEntity(), 2);
            return true;
        } else if (item == csvItem) {
            exportEntity(getBaseEntity(), 3);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the source field with an empty default and writes it as a multi-column value on the
     * target. An empty or null value returns without touching the target, so existing values are
     * never overwritten with blanks.
     */
    public final void copyStringField(RecordForm fromEntity, String fromFieldName, RecordForm toEntity, String toFieldName) {
        String val = fromEntity.getState().getString(fromFieldName, "");
        if (val == null || val.equals(""))
            return;
        toEntity.setMultiColumnValue(toFieldName, val);
    }
}
