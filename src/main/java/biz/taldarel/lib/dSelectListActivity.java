/*
 * Shows the rows of a named data set and returns the user's choice to the calling activity. The
 * intent supplies the data name, title, preselected ids, the single or multi-select mode and an
 * optional detail entity. In single mode a row tap returns its rid and ack both in the result
 * intent and in static fields. In multi-select mode the confirm item returns the checked ids. Data
 * missing from ServerSync's store is fetched with a sync, and its callback refreshes the adapter
 * and the row count.
 */
package biz.taldarel.lib;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.entity.view.CheckBoxRowAdapter;
import app.entity.view.ColorPalette;
import app.entity.view.DataRows;
import app.entity.view.DataTableAdapter;
import app.entity.view.FieldDef;
import app.entity.view.RecordForm;
import app.entity.view.SimpleListAdapter;
import app.entity.view.StringResources;

import java.util.List;

public class dSelectListActivity extends BaseActivity {
    /**
     * Static copies of the last result; back and delete reset both to empty so a caller reading
     * them sees no selection.
     */
    public static String selectedRid = "", selectedAck = "";
    public ListView listView = null;
    public String dataName = "",
            detailClassName = "",
            detailEntityName = "",
            values = "";
    public DataTableAdapter adapter;
    public MenuItem deleteItem, clearSelectionItem, selectAllItem, confirmItem, addItem;
    public TextView countText;
    public SearchView searchView = null;
    public boolean multiSelect, entityColsEnabled;

    /**
     * Does nothing when ServerSync has no request for dataName or when trySync returns true.
     * Otherwise it reloads the request and syncs; the adapter and count are refreshed only if the
     * sync had no error.
     */
    public final void refreshData() {
        final RecordForm req = ServerSync.findRequest(dataName);
        if (req == null) return;
        if (ServerSync.trySync(dSelectListActivity.this)) {
            return;
        }
        req.reload();
        new ServerSync().sync(dSelectListActivity.this, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                if (ServerSync.getHasError()) {
                    return;
                }
                adapter.refresh();
                refreshCountText(dSelectListActivity.this);
            }
        });
    }

    /**
     * Multi-select always uses a CheckBoxRowAdapter with the preselected ids. Single mode uses a
     * SimpleListAdapter, with entity columns only when useEntityCols is set and more than one
     * column is visible; e.g. exactly one visible column falls back to setCols(null). listView
     * must exist before this runs.
     */
    public void rebuildAdapter() {
        RecordForm req = ServerSync.findRequest(dataName);
        if (multiSelect) {
            CheckBoxRowAdapter cba = req == null ? new CheckBoxRowAdapter(this, dataName) : new CheckBoxRowAdapter(this, req);
            cba.selectIds(values);
            adapter = cba;
        } else if (req == null) {
            adapter = new SimpleListAdapter(this, dataName);
        } else {
            adapter = new SimpleListAdapter(this, req);
            if(!entityColsEnabled) adapter.setCols(null);
            else {
                List<FieldDef> columns = DataTableAdapter.getVisibleCols(req.getFields());
                if (columns.size() > 1) adapter.setCols(columns);
                else adapter.setCols(null);
            }
        }
        listView.setAdapter(adapter);
    }

    /**
     * Skips everything while the adapter has no data; with zero rows, the caller's optional "msg"
     * extra is shown as a toast.
     */
    public final void updateCountText() {
        if((adapter.getData() != null)) {
            AppUtils.setCountText(countText, adapter.getData().getRows().size());
            if (adapter.getData().getRows().size() == 0) {
                String msg = getIntent().getStringExtra("msg");
                if ((msg != null) && (!msg.equals(""))) {
                    AppUtils.showToast(this, msg);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                // In multi-select mode the checked ids are captured into values before the adapter
                // refresh.
                if (resultCode == RESULT_OK) {
                    if (multiSelect) {
                        values = ((CheckBoxRowAdapter) adapter).getCheckedIds();
                    }
                    adapter.refresh();
                    dSelectListActivity.this.updateCountText();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        selectedRid = "";
        selectedAck = "";
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String title = intent.getStringExtra("title");
        if (title != null && !title.equals("")) setTitle(title);
        values = intent.getStringExtra("values");
        dataName = intent.getStringExtra("dataName");
        multiSelect = intent.getBooleanExtra("multiSelect", false);
        entityColsEnabled = intent.getBooleanExtra("useEntityCols", false);
        enableHomeButton();

        ViewGroup root = AppUtils.createCoordinatorLayout(this);
        listView = AppUtils.createAutoRefreshListView(this);

        // Only single mode closes on a row tap; a null row at that position is ignored.
        if (!multiSelect) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listViewParam, View view, int position, long viewId) {
                    Bundle row = adapter.getData().rowAt(position);
                    if (row == null) return;
                    Intent data = new Intent();
                    selectedRid = row.getString("rid");
                    selectedAck = row.getString("ack");
                    data.putExtra("rid", selectedRid);
                    data.putExtra("ack", selectedAck);
                    setResult(RESULT_OK, data);
                    dSelectListActivity.this.finish();
                }
            });
        }

        TableLayout tl = AppUtils.createDefaultTableLayout(this);
        tl.setBackgroundColor(Color.WHITE);
        root.addView(tl);

        // If the SearchView cannot be created, the field stays null and every search step below is
        // skipped.
        try {
            searchView = new SearchView(dSelectListActivity.this);
        } catch (Exception ignored) {
            searchView = null;
        }
        if (searchView != null) {
            tl.addView(searchView);
        }
        tl.addView(listView);
        rebuildAdapter();
        // Cleared after rebuildAdapter has applied the preselected ids.
        values = "";
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    if (adapter == null) return false;
                    // The query is lowercased before filtering.
                    adapter.getFilter().filter(s.toLowerCase());
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }
            });
            searchView.setActivated(true);
            searchView.clearFocus();
        }
        // In single mode, a list of more than 25 rows opens the search box straight away; e.g. 30
        // rows expand it, 25 leave it collapsed.
        if (!multiSelect && (adapter.getData() != null) && (adapter.getData().getRows().size() > 25)) {
            if(searchView != null) {
                searchView.onActionViewExpanded();
                searchView.setIconified(false);
            }
        }
        countText = AppUtils.createHintView(this);
        root.addView(countText);
        updateCountText();
        detailClassName = intent.getStringExtra("detailClassName");
        detailEntityName = intent.getStringExtra("detailEntityName");
        // The add button appears only when a detail entity name is given, and it opens that
        // entity's detail screen.
        if ((detailEntityName != null) && (detailEntityName.length() > 0)) {
            View fb = AppUtils.createDefaultFab(this);
            root.addView(fb);
            fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dSelectListActivity.openDetailScreen(dSelectListActivity.this);
                }
            });
        }
        setContentView(root);
        // Runs after setContentView, so a sync started here updates views that are already shown.
        loadDataIfMissing();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Multi-select gets confirm, select-all and clear items. Single mode gets a delete item
        // unless "noDeleteIcon" is "1". The add item depends on DataRows.isValidKey for the data
        // name.
        if (multiSelect) {
            confirmItem = menu.add("");
            confirmItem.setIcon(ColorPalette.C);
            confirmItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            selectAllItem = menu.add("");
            selectAllItem.setIcon(ColorPalette.m);
            selectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            clearSelectionItem = menu.add("");
            clearSelectionItem.setIcon(ColorPalette.q);
            clearSelectionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        } else {
            String ndi = getIntent().getStringExtra("noDeleteIcon");
            if (ndi == null || !ndi.equals("1")) {
                deleteItem = menu.add("");
                deleteItem.setIcon(ColorPalette.i);
                deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        if(DataRows.isValidKey(dataName)) {
            addItem = menu.add(StringResources.d1);
            addItem.setIcon(ColorPalette.g);
            addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == confirmItem) {
            // Returns the checked ids as "rid" with an empty ack, and also stores them in
            // selectedRid.
            String ids = ((CheckBoxRowAdapter) adapter).getCheckedIds();
            Intent data = new Intent();
            selectedAck = "";
            selectedRid = ids;
            data.putExtra("rid", ids);
            setResult(RESULT_OK, data);
            finish();
            return true;
        } else if (item == selectAllItem) {
            ((CheckBoxRowAdapter) adapter).clearChecks();
            ((CheckBoxRowAdapter) adapter).toggleAllChecks();
            // Setting the adapter again redraws the list with the changed check state.
            listView.setAdapter(adapter);
            return true;
        } else if (item == deleteItem) {
            // Returns empty rid and ack, which tells the caller to clear its selection.
            Intent data = new Intent();
            selectedRid = "";
            selectedAck = "";
            data.putExtra("rid", "");
            data.putExtra("ack", selectedAck);
            setResult(RESULT_OK, data);
            finish();
            return true;
        } else if (item == clearSelectionItem) {
            ((CheckBoxRowAdapter) adapter).toggleAllChecks();
            listView.setAdapter(adapter);
            return true;
        } else if (item == addItem) {
            refreshData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void loadDataIfMissing() {
        if (!ServerSync.getDataStore().hasData(dataName)) {
            refreshData();
        }
    }

    /**
     * Does nothing if ServerSync has no request for the detail entity; otherwise the request is
     * reset and the detail activity opened with position -1.
     */
    public final void openDetailScreen() {
        RecordForm req = ServerSync.findRequest(detailEntityName);
        if (req == null) return;
        req.reset(this);
        openDetailActivity(detailClassName, detailEntityName, -1);

    }

    // region ________________________________________________ static stubs ___________________________________________

    public static void openDetailScreen(dSelectListActivity instance) {
        // Static stub so anonymous listeners can call the instance method through
        // dSelectListActivity.this.
        instance.openDetailScreen();
    }

    public static void refreshCountText(dSelectListActivity instance) {
        instance.updateCountText();
    }

    // endregion
}
