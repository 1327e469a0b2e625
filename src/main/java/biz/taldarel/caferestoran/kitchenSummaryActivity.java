/*
 * Kitchen summary that totals quantities of pending items for one table from the shared data
 * store. fillSummary runs in the background and rebuilds a derived entity stored under the table's
 * query key plus "sum". bindSummaryList then reads that entity in onSuccess, groups it and loads
 * it into the list. The two steps share data only through that store key, which is why binding
 * waits for the background step.
 */
package biz.taldarel.caferestoran;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import biz.taldarel.lib.EntityRegistry;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

import app.menu.BaseActivity;

import app.entity.view.UiTask;
import app.entity.view.ColorTheme;
import app.entity.view.FieldDef;
import app.entity.view.DataRows;

import java.util.ArrayList;
import java.util.List;

public class kitchenSummaryActivity extends BaseActivity
{
    public CoordinatorLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.summary);
        enableHomeButton();

        rootLayout = AppUtils.createCoordinatorLayout(this);

        final ColorTheme listView = new ColorTheme(this);
        listView.setExpand(4);
        rootLayout.addView(listView);

        setContentView(rootLayout);

        try {
            String tableName = getIntent().getStringExtra("tableName");
            final DataRows rows = ServerSync.getDataStore().findEntity(tableName);
            // An unknown table name leaves the list empty.
            if(rows == null)
                return;

            // For example, a query key "Q1" stores the summary as "Q1sum".
            final String summaryKey = rows.getQueryKey() + "sum";

            new UiTask(this) {
                @Override
                public void runInBackground() {
                    fillSummary(summaryKey, rows);
                }

                @Override
                public void onSuccess() {
                    bindSummaryList(summaryKey, listView);
                }
            }.execute();
        }
        catch (Exception ex) {
            Toast.makeText(this, getString(2131755565) + " - " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public final void fillSummary(String summaryKey, DataRows data) {
        // The remove-and-recreate runs under the EntityRegistry class lock, so other code locking
        // on that class never sees the key half rebuilt.
        synchronized (EntityRegistry.class) {
            // Drops the summary from any earlier visit so rows are not appended twice.
            ServerSync.getDataStore().removeById(summaryKey);

            DataRows newData = ServerSync.getDataStore().createEntity(summaryKey);
            newData.addColumn(new FieldDef("ack"))
                    .addColumn(new FieldDef("quantity"))
                    .addColumn(new FieldDef("category"));

            List<Bundle> sumData = new ArrayList<>();
            for (Bundle row : (List<Bundle>) data.getRows()) {
                // Only rows with miType "1" and statusDetail "0" or "1" are counted; every other
                // type or status is skipped.
                if (!row.getString("miType", "").equals("1"))
                    continue;

                String status = row.getString("statusDetail", "");
                if (!status.equals("0") && !status.equals("1"))
                    continue;

                // The label is the product name, plus " - " and the description when one exists.
                // So "Soup" with "no salt" becomes "Soup - no salt" and is counted separately from
                // plain "Soup".
                StringBuilder sb = new StringBuilder();
                sb.append(row.getString("product", ""));

                String desc = row.getString("description", "");
                if (!desc.equals("")) {
                    sb.append(" - ");
                    sb.append(desc);
                }
                newData.addRowValues(new String[]{sb.toString(), row.getString("quantity", ""),
                        row.getString("category", "")});
            }

            groupSummary(newData);
        }
    }

    public final void bindSummaryList(String summaryKey, ColorTheme listView) {
        DataRows newData = ServerSync.getDataStore().findEntity(summaryKey);
        newData = groupSummary(newData);
        List<FieldDef> fields = new ArrayList<>(2);
        fields.add(new FieldDef("ack").setLabel("name").setType("VarChar").setMultiline(true));
        fields.add(new FieldDef("quantity").setType("Decimal").setGravity(Gravity.END));
        listView.load(newData, fields);
    }

    /**
     * Runs queryCached twice. The first pass is keyed on category and ack with quantity as the
     * value column. The second, on the detached result, is keyed on category with ack and
     * quantity.
     */
    public final DataRows groupSummary(DataRows rows) {
        DataRows newData = rows.queryCached(null, new String[]{"category", "ack"}, new String[]{"category", "ack"}, new String[]{"quantity"})
                .detachParent().queryCached(null, new String[]{"category"}, new String[]{"ack"}, new String[]{"quantity"});
        return newData;
    }
}
