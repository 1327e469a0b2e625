/*
 * Base screen that shows one RecordForm as a list, grid or summary, with menu actions for refresh,
 * filter, export, print, help, delete and contact picking. onCreate builds a coordinator layout
 * and passes the intent's "entityName" to setBaseEntityByName. That method binds the form, runs
 * the prepareViews and onEntityLoaded hooks, applies intent extras, builds the content view chosen
 * by page size and then shows the data. Row clicks go through applyRowSelection or applyBundleTo
 * into restoreFromBundle, which loads the row's bundle into the form and opens its detail. A lock
 * shared by all instances lets only one menu action run at a time.
 */
package biz.taldarel.lib;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.tabs.TabLayout;
import app.entity.view.ColorPalette;
import app.entity.view.ColorTheme;
import app.entity.view.DataTableAdapter;
import app.entity.view.FieldDef;
import app.entity.view.FieldValidator;
import app.entity.view.FormCallbacks;
import app.entity.view.RecordForm;
import app.entity.view.ReportConfig;
import app.entity.view.StringResources;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseEntityActivity extends BaseActivity {
    /**
     * Because the lock is static, a menu action is refused rather than queued while another thread
     * holds it, across every screen of this type.
     */
    public static final ReentrantLock actionLock = new ReentrantLock();
    /**
     * Set only for read-only forms that have tabs. When both this and contentView exist, they are
     * shown under a two-tab bar.
     */
    public View summaryView = null;
    /**
     * The view picked from the form's page size. It stays null for page sizes other than 1, 2 or
     * 3.
     */
    public View contentView = null;

    public CoordinatorLayout rootLayout;
    public FloatingActionButton fabButton;
    public MenuItem printMenuItem, htmlMenuItem, jsonMenuItem, xmlMenuItem, csvMenuItem,
            addMenuItem, filterMenuItem, actionMenuItem, editMenuItem, helpMenuItem;

    // region activity

    public final void applyIntentExtras(RecordForm e) {
        try {
            // getExtras returns null when the intent has none. The resulting exception is
            // swallowed, so nothing is applied.
            Bundle extras = getIntent().getExtras();
            if (extras.keySet().contains("resetFilters")) {
                getBaseEntity().resetFilters(this);
            }
            // Each extra whose key names a form field becomes that field's value, and the form is
            // then marked not offline. Non-string extras come through as an empty string, and
            // other keys are ignored.
            for (String key : extras.keySet()) {
                FieldDef f = getBaseEntity().findMultiColumn(key);
                if (f != null) {
                    f.setValueAndNotify(extras.getString(key, ""));
                    e.setOffline(false);
                }
            }
        } catch (Exception ignore) {}
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton();
        rootLayout = AppUtils.createCoordinatorLayout(this);
        setContentView(rootLayout);
        setBaseEntityByName(getIntent().getStringExtra("entityName"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getBaseEntity() != null) {
            // The edit-icon item needs both add and export permission. Selecting it starts a
            // contact pick.
            if (getBaseEntity().getAllowAdd() && getBaseEntity().getAllowExport()) {
                editMenuItem = menu.add("");
                editMenuItem.setIcon(ColorPalette.editIcon);
                editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            // The action-icon item needs a remembered login and copy permission. Selecting it
            // starts the delete confirmation.
            if (ServerSync.getRememberLogin() && getBaseEntity().getAllowCopy()) {
                actionMenuItem = menu.add("");
                actionMenuItem.setIcon(ColorPalette.actionIcon);
                actionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            // Filtering is offered only when some multi-column is not hidden and has a view
            // type other than "None".
            boolean hasFilters = (getBaseEntity() != null && getBaseEntity().getMultiColumns().stream().anyMatch(col -> !col.isHidden() && !col.getViewType().equals("None")));
            if (hasFilters) {
                filterMenuItem = menu.add(StringResources.filterMenuTitle);
                filterMenuItem.setIcon(ColorPalette.filterIcon);
                filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            // The item stored in addMenuItem is the refresh action.
            addMenuItem = menu.add(StringResources.refreshMenuTitle);
            addMenuItem.setIcon(ColorPalette.refreshIcon);
            addMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // Print and the four export items are always created once a form is bound. They are
            // hidden unless the form is compact or visible, respectively.
            printMenuItem = menu.add(getString(StringResources.printMenuTitle));
            printMenuItem.setVisible(getBaseEntity() != null && getBaseEntity().getCompact());
            htmlMenuItem = menu.add(getString(StringResources.exportMenuTitle) + " (HTML)");
            htmlMenuItem.setVisible(getBaseEntity() != null && getBaseEntity().getVisible());
            jsonMenuItem = menu.add(getString(StringResources.exportMenuTitle) + " (JSON)");
            jsonMenuItem.setVisible(getBaseEntity() != null && getBaseEntity().getVisible());
            xmlMenuItem = menu.add(getString(StringResources.exportMenuTitle) + " (XML)");
            xmlMenuItem.setVisible(getBaseEntity() != null && getBaseEntity().getVisible());
            csvMenuItem = menu.add(getString(StringResources.exportMenuTitle) + " (CSV)");
            csvMenuItem.setVisible(getBaseEntity() != null && getBaseEntity().getVisible());

            if (!getBaseEntity().getPrefix().equals("")) {
                helpMenuItem = menu.add(StringResources.helpMenuTitle);
                helpMenuItem.setIcon(ColorPalette.helpIcon);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A held lock means another action is running. Returning false reports the item as not
        // handled.
        if (!actionLock.tryLock()) return false;
        boolean result = true;
        try {
            if (item == filterMenuItem) {
                showFilterForFillList(getBaseEntity());

            } else if (item == addMenuItem) {
                refreshEntity(getBaseEntity());

            } else if (item == actionMenuItem) {
                confirmDelete();

            } else if (item == htmlMenuItem) {
                // The export format codes are 0 for HTML, 1 for JSON, 2 for XML and 3 for CSV.
                exportEntity(getBaseEntity(), 0);
            } else if (item == printMenuItem) {
                getBaseEntity().print(this);
            } else if (item == jsonMenuItem) {
                exportEntity(getBaseEntity(), 1);
            } else if (item == xmlMenuItem) {
                exportEntity(getBaseEntity(), 2);
            } else if (item == csvMenuItem) {
                exportEntity(getBaseEntity(), 3);

            } else if (item == helpMenuItem) {
                AppUtils.openUrl(this, getBaseEntity().getPrefix());

            } else if (item == editMenuItem) {
                pickContact();
            } else {
                result = super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            // An action failure shows a toast and still reaches the unlock below.
            AppUtils.showToast(this, e.getMessage());
        }
        try {
            if (actionLock.isHeldByCurrentThread()) actionLock.unlock();
        } catch (Exception ignored) {
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 with RESULT_OK reloads the form's list. Request code 90 with RESULT_OK
        // passes the picked contact's URI on.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            loadEntityFromList(getBaseEntity());
        } else if (requestCode == 90 && resultCode == RESULT_OK) {
            onContactPicked(data.getData());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // This check runs after every result, whichever branch handled it.
        if (dMainActivity.isInProgress())
            refreshList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this screen as the parent only while it is visible; onStop clears it again.
        dMainActivity.setParentActivity(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        dMainActivity.setParentActivity(null);
    }

    // end activity

    public void prepareViews() {}

    @Override
    public boolean setBaseEntityByName(String entityName) {
        // If the form cannot be bound, nothing is built and the root layout stays empty.
        if (!super.setBaseEntityByName(entityName))
            return false;

        // The order is: prepareViews, then resume, title and filters, then onEntityLoaded, then
        // intent extras. Extras are therefore applied last, over whatever the earlier steps set.
        prepareViews();
        RecordForm e = getBaseEntity();
        e.onResume();
        setTitle(e.getTitle());
        readFilters(e);
        onEntityLoaded(e);
        applyIntentExtras(e);

        // A ReportConfig summary is built only for read-only forms with at least one tab.
        if (e.getReadOnly() && e.getTabs().size() > 0) {
            ReportConfig al = new ReportConfig(this);
            e.setReport(al);
            summaryView = al;
        }
        // Page size selects the content view: 2 gives a ColorTheme, 1 a FieldValidator list and 3
        // a FormCallbacks grid. Example: page size 1 with getAllowView true gives a list whose
        // clicks reach handleRowClick through applyRowSelection.
        if (e.getPageSize() == 2) {
            ColorTheme dl = new ColorTheme(this);
            e.setTheme(dl);
            contentView = dl;
            if (e.getRefreshRate() > 0)
                dl.setExpand(e.getRefreshRate());
            if (e.getAllowView()) {
                // These rows carry their own bundle in the view tag and open with position -1.
                dl.setRowClickListener(view -> applyBundleTo(BaseEntityActivity.this, ColorTheme.getRowTag(view).bundle, -1));
            }
        } else if (e.getPageSize() == 1) {
            FieldValidator lv = new FieldValidator(this, e.getHideEmpty(), e.getFooter(), e.getSubtitle());
            e.setValidator(lv);
            contentView = lv;
            if (e.getAllowView()) {
                lv.setOnItemClickListener((parent, view, position, id) -> applyRowSelection(BaseEntityActivity.this,
                        lv.getAdapter(), position));
            }
        } else if (e.getPageSize() == 3) {
            FormCallbacks gv = new FormCallbacks(this, e.getHideEmpty(), e.getFooter(), e.getSubtitle());
            // A positive level is used as the grid's column width.
            if (e.getLevel() > 0)
                gv.getGridView().setColumnWidth(e.getLevel());
            e.setCallbacks(gv);
            contentView = gv;
            if (e.getAllowView()) {
                gv.setOnItemClickListener((parent, view, position, id) -> applyRowSelection(BaseEntityActivity.this, gv.getAdapter(),
                        position));
            }
        }
        // With both views present, tab 0 shows the summary. Tab 1 shows the content and refreshes
        // its adapter so the list is current when revealed.
        if (summaryView != null && contentView != null) {
            TableLayout frm = AppUtils.createTableLayout(this, false);
            frm.setBackgroundColor(Color.WHITE);
            rootLayout.addView(frm);
            TabLayout tabs = new TabLayout(this);
            tabs.addTab(tabs.newTab().setIcon(ColorPalette.summaryTabIcon));
            tabs.addTab(tabs.newTab().setIcon(ColorPalette.listTabIcon));
            tabs.setTabTextColors(AppUtils.primaryColor, AppUtils.primaryDarkColor);
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getPosition() == 0) {
                        contentView.setVisibility(View.GONE);
                        summaryView.setVisibility(View.VISIBLE);
                    } else {
                        summaryView.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);
                        try {
                            if (contentView instanceof FormCallbacks)
                                ((FormCallbacks) contentView).getAdapter().refresh();
                            else if (contentView instanceof FieldValidator)
                                ((FieldValidator) contentView).getAdapter().refresh();
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            frm.addView(tabs);
            LinearLayout lctn = new LinearLayout(this);
            frm.addView(lctn);

            lctn.addView(summaryView);
            lctn.addView(contentView);
        } else if (summaryView != null) {
            rootLayout.addView(summaryView);
        } else if (contentView != null) {
            rootLayout.addView(contentView);
        }
        // Listable forms get a hint text view that is handed to the form.
        if (e.getListable()) {
            TextView textView = AppUtils.createHintView(this);
            rootLayout.addView(textView);
            e.setTextView(textView);
        }

        if (e.getAllowAdd()) {
            fabButton = AppUtils.createDefaultFab(this);
            rootLayout.addView(fabButton);

            // The button resets the form before opening its detail, so it leads to a fresh entry.
            fabButton.setOnClickListener(v -> {
                e.reset(BaseEntityActivity.this);
                openDetail(e);
            });
        }
        showEntity(e);
        return true;
    }

    public final void showEntity(RecordForm e) {
        // Auto-save forms are refreshed; all others are loaded from their list.
        if (e.getAutoSave()) {
            refreshEntity(e);
        } else {
            loadEntityFromList(e);
        }
    }

    public final void handleRowClick(DataTableAdapter adapter, int position) {
        if (adapter != null) {
            // The adapter's row at the clicked position supplies the bundle.
            restoreFromBundle(adapter.getData().rowAt(position), position);
        }
    }

    public final void restoreFromBundle(Bundle args, int position) {
        Bundle data = extractBundle(args);
        if (data != null) {
            RecordForm entity0 = getBaseEntity();
            entity0.loadState(data);
            openRecordDetail(entity0, position);
        }
    }

    // rows flagged with "*nope" are not opened
    public final Bundle extractBundle(Bundle args) {
        // A null bundle is treated like a flagged row, so restoreFromBundle does nothing for it.
        if (args == null || args.getBoolean("*nope")) {
            return null;
        }
        return args;
    }

    public void onEntityLoaded(RecordForm e) {}

    /**
     * These static forwarders let view listeners reach the instance methods with the activity
     * passed explicitly.
     */
    public static void applyBundleTo(BaseEntityActivity activity, Bundle bundle, int position) {
        activity.restoreFromBundle(bundle, position);
    }

    public static void applyRowSelection(BaseEntityActivity activity, DataTableAdapter adapter, int position) {
        activity.handleRowClick(adapter, position);
    }
}
