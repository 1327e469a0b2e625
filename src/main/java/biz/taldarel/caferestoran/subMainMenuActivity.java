/*
 * Shows a grid of submenu entries for the entity named in the launching intent, which also
 * supplies the screen title. If the entity's stored rows carry a help link, a help action appears
 * in the toolbar and opens that link.
 */
package biz.taldarel.caferestoran;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.entity.view.DataRows;
import app.entity.view.GridMenuView;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

import app.menu.BaseActivity;
import app.menu.MenuConfig;
import app.menu.ReportSetup;

public class subMainMenuActivity extends BaseActivity {

    public MenuItem helpMenuItem;
    public String helpLink = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton();
        String screenName = getIntent().getStringExtra("title");
        setTitle(screenName);
        String entityName = getIntent().getStringExtra("entityName");
        // The submenu entries are registered before the grid is built from the same entity name.
        MenuConfig.addSubMenuItems(this, entityName);
        DataRows menuDr = ServerSync.getDataStore().find(entityName);
        // When the data store has no rows for the entity, the help link stays empty and no help
        // item is added.
        if (menuDr != null)
            setHelpLink(menuDr.getExtra("helpLink"));

        GridMenuView gridMenu = new GridMenuView(this, entityName);
        CoordinatorLayout rootLayout = AppUtils.createCoordinatorLayout(this);
        rootLayout.addView(gridMenu);
        rootLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
        setContentView(rootLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add menu item programmatically
        if (!getHelpLink().equals("")) {
            helpMenuItem = menu.add(R.string.help);
            helpMenuItem.setIcon(R.drawable.ic_help_white);
            helpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == helpMenuItem) {
            AppUtils.openUrl(this, getHelpLink());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // ReportSetup.clearStalePages runs on every start, including each return from another
        // screen, not only on creation.
        ReportSetup.clearStalePages(this);
    }

    public String getHelpLink() {
        return helpLink;
    }

    public void setHelpLink(String helpLink) {
        this.helpLink = helpLink;
    }
}
