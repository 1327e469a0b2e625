/*
 * Shows the restaurant's tables grouped into floor tabs, with the selected floor's orders in a
 * grid beneath. onCreate picks the base entity from the intent, builds the views and calls
 * loadTables, which queues a reload of the entity and of cafSettings and rebuilds the tabs after a
 * successful sync. Each tab carries the query key of its floor's rows, and selecting a tab passes
 * that key to the grid's adapter, whose display flags come from the settings. Tapping a grid item
 * or the floating button opens the detail screen.
 */
package biz.taldarel.caferestoran;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.tabs.TabLayout;
import app.entity.view.DataRows;
import app.entity.view.RecordForm;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.dMainActivity;

import app.menu.BaseActivity;

public class tablesActivity extends BaseActivity {

    public TabLayout tabLayout;
    public GridView gridView;
    public boolean refreshing = false;

    public MenuItem filterMenuItem, renewMenuItem;

    /**
     * Rebuilds the tabs from the loaded result, grouped by floor name and floor id. Each floor
     * gets a copy of the rows whose query key is the base key plus the floor id; for example, key
     * K with floor 7 gives K7.
     */
    public final void rebuildTabs() {
        // The old position is read before the tabs are cleared so it can be matched against each
        // new index while they are added.
        int oldTab = tabLayout.getSelectedTabPosition();
        tabLayout.removeAllTabs();
        DataRows floors = getBaseEntity().loadResult().query("floor", new String[] {"kat",
                "cafKatlar_rid"}, new String[0]);
        int i = 0;
        for (Bundle b : floors.getRows()) {
            // A row without a floor id uses "0", so its key becomes the base key plus 0.
            String rid = b.getString("cafKatlar_rid", "0");
            String tabText = b.getString("kat", ""); // Kat adı
            DataRows search = floors.copyForRow(b).withQueryKey(floors.getQueryKey() + rid);
            // the tab's tag holds the key of the floor's rows
            TabLayout.Tab newTab = tabLayout.newTab()
                    .setText(tabText)
                    .setTag(search.getQueryKey());
            tabLayout.addTab(newTab, oldTab == i);
            i++;
        }
        // Falls back to index 0 when there was no earlier selection or nothing is selected after
        // the rebuild, provided at least one tab exists.
        if ((oldTab == -1) || (tabLayout.getSelectedTabPosition() == -1)) {
            if (tabLayout.getTabCount() > 0)
                tabLayout.selectTab(tabLayout.getTabAt(0));
        }
    }

    /**
     * Returns the selected tab's tag as a data store key, or an empty string in three cases: no
     * tab is selected, the store has no rows under that key, or anything throws. In the last two
     * cases it also calls loadTables, so a stale key triggers a reload.
     */
    public final String getSelectedTableName() {
        try {
            if (tabLayout.getSelectedTabPosition() == -1)
                return "";
            TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
            Object tag = tab.getTag();
            String table = tag.toString();
            DataRows check = ServerSync.getDataStore().find(table);
            if (check == null) {
                loadTables();
                return "";
            }

            return table;
        } catch (Exception e) {
            loadTables();
            return "";
        }
    }

    /**
     * The settings request is looked up again on every call rather than kept in a field.
     */
    public final String getSettingValue(String fieldName) {
        RecordForm settings = ServerSync.findRequest("cafSettings");
        return settings.getFieldValue(fieldName);
    }

    /**
     * The tabs are rebuilt only inside the sync callback, after cafSettings was read back with
     * loadRecord(0), and only when the sync reported no error.
     */
    public void loadTables() {
        dMainActivity.setInProgress(false);
        if (refreshing == true)
            return;

        refreshing = true;
        if (ServerSync.trySync(this)) {
            refreshing = false;
            return;
        }

        getBaseEntity().reload();

        ServerSync.findRequest("cafSettings").reload();
        ServerSync ss = new ServerSync();
        ss.execute(this, new ServerSync.SyncCallback() {

            @Override
            public void onComplete() {
                if (ServerSync.getHasError())
                    return;

                ServerSync.findRequest("cafSettings").loadRecord(0);
                rebuildTabs();
            }
        });

        refreshing = false;
    }

    /**
     * Each display flag is on only when its setting is exactly "1"; setForTables is always on for
     * this screen.
     */
    public final void applyDisplayOptions(adapterOrderTable adapter) {
        adapter.setShowOrderTime(isSettingEnabled("showOrderTime"));
        adapter.setShowWaiterName(isSettingEnabled("showWaiterName"));
        adapter.setShowStatus(isSettingEnabled("showStatus"));
        adapter.setShowCustomer(isSettingEnabled("showCustomer"));
        adapter.setShowPrintShare(isSettingEnabled("showPrintShare"));
        adapter.setForTables(true);
    }

    /**
     * Puts the tab strip above a grey grid inside a coordinator layout and wires the listeners. It
     * must run before loadTables, whose callback rebuilds the tabs in this strip.
     */
    public final void initViews() {
        tabLayout = new TabLayout(this);
        tabLayout.setTabMode(0);
        tabLayout.setTabTextColors(AppUtils.primaryColor, AppUtils.primaryDarkColor);
        gridView = AppUtils.createGridView(this);
        int spacing = AppUtils.dpToPx(this, 5);
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);
        gridView.setColumnWidth(AppUtils.spToPx(this, 53));
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
        mainLayout.addView(gridView);
        TableLayout tableLayout = new TableLayout(this);
        tableLayout.addView(tabLayout);
        tableLayout.addView(mainLayout);

        CoordinatorLayout coordinatorLayout = AppUtils.createCoordinatorLayout(this);
        coordinatorLayout.addView(tableLayout);
        setContentView(coordinatorLayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab arg0) {}

            @Override
            public void onTabReselected(TabLayout.Tab arg0) {}

            // Only this callback of the three does any work: it reloads the grid for the current
            // tab.
            @Override
            public void onTabSelected(TabLayout.Tab arg0) {
                showOrdersForSelectedTable();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are Bundles; the tapped one is loaded into the base entity,
                // which is then opened in the detail screen.
                Bundle item = (Bundle) gridView.getAdapter().getItem(position);
                getBaseEntity().loadState(item);
                openDetail(getBaseEntity());
            }
        });

        View fab = AppUtils.createDefaultFab(this);
        coordinatorLayout.addView(fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Starts a new record by resetting the entity. When a floor tab is selected, the
                // floor id is taken from the first row of that floor's data, so the new record
                // belongs to the floor. Any failure in that lookup still opens the blank record.
                RecordForm entity = getBaseEntity();
                entity.reset(tablesActivity.this);
                String selected = getSelectedTableName();
                try {
                    if ((selected.equals("") == false) && (tabLayout.getSelectedTabPosition() > -1)) {
                        DataRows dr = ServerSync.getDataStore().find(selected);
                        String ktId = dr.cellValue(0, "cafKatlar_rid");
                        entity.setColumnValue("cafKatlar_rid", ktId);
                    }
                } catch (Exception e ) {}
                openDetail(entity);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 with RESULT_OK only rebuilds the tabs from data already loaded; it does
        // not reload from the server.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                rebuildTabs();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton();
        // The entity name from the intent selects the base entity that supplies the title, the
        // filters and the table data.
        String init_t = getIntent().getExtras().getString("entityName", "");
        setBaseEntityByName(init_t);
        setTitle(getBaseEntity().getTitle());
        readFilters(getBaseEntity());

        initViews();

        loadTables();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add menu item programmatically
        filterMenuItem = menu.add(R.string.filter);
        filterMenuItem.setIcon(R.drawable.ic_filter_list_white);
        filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        renewMenuItem = menu.add(R.string.renew);
        renewMenuItem.setIcon(R.drawable.ic_autorenew_white);
        renewMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == filterMenuItem) {
            // After the filter dialog the tables are reloaded so the chosen filter takes effect.
            showFilterForFillList(getBaseEntity(), new SoundCallback() {

                @Override
                public void call() {
                    loadTables();
                }
            });
            return true;
        }

        if (item == renewMenuItem) {
            loadTables();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter is created once, with the first valid key. Later selections reuse it: they
     * change its key, apply the display settings again and refresh it.
     */
    public final void showOrdersForSelectedTable() {
        String dataTableName = getSelectedTableName();
        if (dataTableName.equals(""))
            return;
        adapterOrderTable adapter;
        if (gridView.getAdapter() != null) {
            adapter = (adapterOrderTable) gridView.getAdapter();
            adapter.setDataTableName(dataTableName);
            applyDisplayOptions(adapter);
            adapter.refresh();
        } else {
            adapter = new adapterOrderTable(this, dataTableName);
            applyDisplayOptions(adapter);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Only the exact string "1" counts as enabled.
     */
    public final boolean isSettingEnabled(String settingName) {
        return getSettingValue(settingName).equals("1");
    }
}
