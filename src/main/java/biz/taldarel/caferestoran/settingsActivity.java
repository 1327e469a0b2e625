/*
 * Shows the order settings screen: the cafSettings request is fetched from the server and turned
 * into a form of its columns, and a row is added that turns an order-time cutoff on or off and
 * sets its hour and minute. onCreate looks up the request and calls loadSettings, whose sync
 * callback builds the form only when the sync reported no error. Saving writes checkOrderTime and
 * orderTime back through the same request, syncs, refreshes the default decimal count and closes
 * the screen. The last invoice id is changed separately through its own single-parameter request.
 */
package biz.taldarel.caferestoran;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.entity.view.ColorTheme;
import app.entity.view.FormBuilder;
import app.entity.view.RecordForm;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

import app.menu.BaseActivity;

public class settingsActivity extends BaseActivity {

    public CoordinatorLayout rootLayout;
    public RecordForm settings;
    public MenuItem saveMenuItem;
    public CheckBox orderTimeCheckBox;
    public EditText orderHourEdit, orderMinuteEdit;

    /**
     * Fills the given row with the checkbox and two number fields, using the stored values.
     * orderTime is split on the colon, so "2:30" gives hour 2 and minute 30, and a value without a
     * colon keeps minute 00.
     */
    public final void addOrderTimeRow(TableRow newRow) {
        orderTimeCheckBox = ColorTheme.createCheckBox(this);
        // The box is checked only when the stored value is exactly "1"; any other value leaves it
        // unchecked.
        orderTimeCheckBox.setChecked(settings.getFieldValue("checkOrderTime").equals("1"));
        orderTimeCheckBox.setText(R.string.if_you_continue_to_work_after_12_oclock_at_night);
        ColorTheme.setViewWeight(orderTimeCheckBox);
        newRow.addView(orderTimeCheckBox);
        String orderTime = settings.getFieldValue("orderTime");
        String[] orderTimes = orderTime.split(":");

        // The defaults apply only to a part that is missing after the split.
        String hour = "3";
        if (orderTimes.length > 0)
            hour = orderTimes[0];

        String minute = "00";
        if (orderTimes.length > 1)
            minute = orderTimes[1];

        orderHourEdit = new EditText(this);
        orderHourEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        AppUtils.setMaxLength(orderHourEdit, 1);
        orderHourEdit.setText(hour);
        // Editability and enabled state are set together here and again in the listener, so both
        // fields always follow the checkbox.
        AppUtils.setEditable(orderHourEdit, orderTimeCheckBox.isChecked());
        orderHourEdit.setEnabled(orderTimeCheckBox.isChecked());
        newRow.addView(orderHourEdit);

        orderMinuteEdit = new EditText(this);
        orderMinuteEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        AppUtils.setMaxLength(orderMinuteEdit, 2);
        orderMinuteEdit.setText(minute);
        AppUtils.setEditable(orderMinuteEdit, orderTimeCheckBox.isChecked());
        orderMinuteEdit.setEnabled(orderTimeCheckBox.isChecked());
        newRow.addView(orderMinuteEdit);

        orderTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                orderHourEdit.setEnabled(orderTimeCheckBox.isChecked());
                orderMinuteEdit.setEnabled(orderTimeCheckBox.isChecked());
                AppUtils.setEditable(orderHourEdit, orderTimeCheckBox.isChecked());
                AppUtils.setEditable(orderMinuteEdit, orderTimeCheckBox.isChecked());
            }
        });
    }

    /**
     * Expects the settings request to hold fetched data. loadRecord(0) runs before the columns are
     * read, the generated form goes into the root layout, and the order-time row is appended in
     * its own table under the form fields.
     */
    public final void buildContent() {
        settings.loadRecord(0);
        FormBuilder fb = buildFieldViews(settings.getColumns()).reloadValues();
        rootLayout.addView(fb.getScrollView());

        // The last invoice id is not typed in place; tapping the field opens a separate prompt
        // handled by editLastInvoiceId.
        TextView lastInvoiceEdit = fb.findItem("lastInvoiceId").getValueView();
        AppUtils.setBackgroundRes(lastInvoiceEdit, R.drawable.white_presset_with_border);
        lastInvoiceEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                editLastInvoiceId(lastInvoiceEdit);
            }
        });

        TableLayout otLayout = AppUtils.createDefaultTableLayout(this);
        TableRow newRow = FormBuilder.buildRow(this, false);
        otLayout.addView(newRow);
        fb.getTableLayout().addView(otLayout);
        addOrderTimeRow(newRow);
        AppUtils.hideKeyboard(this, 0);
    }

    /**
     * Stops without loading when trySync returns true. Otherwise reload queues the request and
     * buildContent runs from the sync callback, so the form is built only after data arrived
     * without error.
     */
    public final void loadSettings() {
        if (ServerSync.trySync(this))
            return;

        settings.reload();

        ServerSync s = new ServerSync();
        s.execute(this, new ServerSync.SyncCallback() {

            @Override
            public void onComplete() {
                if (ServerSync.getHasError())
                    return;

                buildContent();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton();

        rootLayout = AppUtils.createCoordinatorLayout(this);
        setContentView(rootLayout);
        setTitle(getString(R.string.order_settings));
        // The shared request is looked up by name; onOptionsItemSelected looks it up again if it
        // is still null.
        settings = ServerSync.findRequest("cafSettings");

        loadSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add menu item programmatically
        saveMenuItem = menu.add("");
        saveMenuItem.setIcon(R.drawable.ic_save_white);
        saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (settings == null)
            settings = ServerSync.findRequest("cafSettings");

        if (item == saveMenuItem) {
            save();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Normalises the fields before sending. An empty hour becomes 0 and empty minutes become 00.
     * Minutes above 59 are clamped to 59, and a single digit is padded, so hour 4 with minute 5 is
     * stored as "4:05".
     */
    public void save() {
        String orderHour = "", orderMinutes = "";
        // The try blocks cover the case where the edits were never created because buildContent
        // did not run.
        try {orderHour = orderHourEdit.getText().toString().trim(); } catch (Exception ex) { orderHour = ""; }
        if (orderHour.length() == 0)
            orderHour = "0";
        try {orderMinutes = orderMinuteEdit.getText().toString().trim(); } catch (Exception ex) { orderMinutes = ""; }
        if (orderMinutes.length() == 0)
            orderMinutes = "00";
        if (Integer.parseInt(orderMinutes) > 59)
            orderMinutes = "59";
        else if (orderMinutes.trim().length() < 2)
            orderMinutes = "0" + orderMinutes;

        // A missing checkbox counts as unchecked, so checkOrderTime is then sent as "0".
        boolean check = ((orderTimeCheckBox != null) && orderTimeCheckBox.isChecked());

        if (ServerSync.trySync(this))
            return;

        // Both columns are set and saved in one chain, then reload queues a fresh read, so the
        // sync below both sends the change and brings back the stored result.
        settings.setColumnValue("checkOrderTime", check ? "1" : "0").
                setColumnValue("orderTime", orderHour + ":" + orderMinutes).save(this).reload();

        ServerSync s = new ServerSync();
        s.execute(this, new ServerSync.SyncCallback() {

            @Override
            public void onComplete() {
                if (ServerSync.getHasError())
                    return;

                // After a clean sync the stored values are read again, and the app-wide default
                // decimal count is taken from decimalLength. Pending work is then cleared and the
                // screen closes; on error the screen stays open.
                settings.loadRecord(0);
                AppUtils.defaultDecimals = AppUtils.parseInteger(settings.getFieldValue("decimalLength"));
                ServerSync.clearPending();
                finishWithResult();
            }
        });
    }

    /**
     * Prompts for a new last invoice id, prefilled with the current text. The value is sent as an
     * Int parameter through a separate cafSettings request rather than the form, and the field
     * shows it only after that sync finishes without error.
     */
    public void editLastInvoiceId(final TextView textView) {
        runWithCallback(getString(R.string.last_invoice_id), textView.getText().toString(), 50, true, new ActionCallback() {

            @Override
            public void onResult(final String s) {
                if (ServerSync.trySync(settingsActivity.this))
                    return;

                ServerSync.createGuaSimple("cafSettings").
                        addParam("@lastInvoiceId", s, "Int");
                ServerSync srv = new ServerSync();
                srv.execute(settingsActivity.this, new ServerSync.SyncCallback() {

                    @Override
                    public void onComplete() {
                        if (ServerSync.getHasError())
                            return;

                        textView.setText(s);
                    }
                });
            }
        });
    }
}
