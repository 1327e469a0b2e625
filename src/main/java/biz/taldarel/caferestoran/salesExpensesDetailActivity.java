/*
 * Shows in a grid the detail rows of one group from a grouped result. It takes the form named by
 * the "entityName" extra, titles the screen from that form's title field, and picks the group row
 * at the "position" extra, defaulting to 0. It then gets that group's child rows and routes them
 * through the "tsed" table to a SalesExpensesAdapter.
 */
package biz.taldarel.caferestoran;

import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.entity.view.ChildRows;
import app.entity.view.DataRows;
import app.entity.view.DataTableAdapter;
import app.entity.view.RecordForm;
import app.menu.BaseActivity;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

public class salesExpensesDetailActivity extends BaseActivity {

    public CoordinatorLayout root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton();

        root = AppUtils.createCoordinatorLayout(this);
        final GridView gridView = AppUtils.createGridView(this);
        root.addView(gridView);

        try {
            final RecordForm entity = ServerSync.findRequest(this.getIntent().getStringExtra("entityName"));

            // A positive level is used as the grid's column width in pixels. A level of 0 or less
            // keeps the default width.
            if (entity.getLevel() > 0)
                gridView.setColumnWidth(entity.getLevel());

            String myTitle = entity.getState().getString(entity.getExtra("titleField"), "");
            setTitle(myTitle);

            // find selected group row
            DataRows groupRows = entity.resolveResult();
            Bundle groupRow = groupRows.rowAt(this.getIntent().getIntExtra("position", 0));
            final ChildRows detailRows = groupRows.rowFor(groupRow);

            final DataTableAdapter detailAdapter = new SalesExpensesAdapter(this, entity);
            // "tsed" is cleared before findItem and the adapter both use that table name.
            ServerSync.getDataStore().clearTable("tsed");

            detailRows.findItem("tsed");

            detailAdapter.setDataTableName("tsed");

            gridView.setAdapter(detailAdapter);

            // setContentView is called only after every step has succeeded. On an exception, only
            // the toast appears and the layout is never set.
            setContentView(root);
        } catch (Exception ex) {
            Toast.makeText(this, getString(2131755565) + " - " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * A subclass of adapterSalesExpenses whose only change is setting the ack field to "pt".
     */
    public class SalesExpensesAdapter extends adapterSalesExpenses {

        public SalesExpensesAdapter(Context context, RecordForm entity) {
            super(context, entity);
            setAckField("pt");
        }
    }
}
