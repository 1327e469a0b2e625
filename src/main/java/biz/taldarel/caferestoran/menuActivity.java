/*
 * Menu list with two extra options. The first opens a dialog that raises or lowers the price of
 * every listed item by a fixed amount or a percentage through a server call. The second is a
 * settings dialog that toggles a delete icon. The delete setting is cached in a static Boolean,
 * read lazily from preferences and written back only when it changes.
 */
package biz.taldarel.caferestoran;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.Toast;

import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

import app.menu.ScreenDefinitions;

import app.entity.view.ColorTheme;
import app.entity.view.RadioOptionGroup;
import app.entity.view.FormBuilder;
import app.entity.view.DataRows;

public class menuActivity extends newListActivity {
    public MenuItem replacePricesItem, settingsItem;
    /**
     * null means the preference has not been read yet. The value is shared by all instances in the
     * process.
     */
    public static Boolean showDeleteSetting = null;

    public static Boolean isShowDelete(BaseActivity activity) {
        if(showDeleteSetting == null) {
            // The assignment inside the call stores the preference value first, so setShowDelete
            // sees no change and writes nothing back.
            setShowDelete(activity, showDeleteSetting = AppUtils.getPrefString(activity, "showDelete", "0").equals("1"));
        }
        return showDeleteSetting;
    }

    public static void setShowDelete(BaseActivity activity, Boolean value)
    {
        // The preference is written only when the new value differs from the cached one.
        if(showDeleteSetting != value) {
            AppUtils.savePrefWithPrefix(activity, "showDelete", (value ? "1" : "0"));
            showDeleteSetting = value;
        }
    }

    public void showReplacePricesDialog() {
        if(getBaseEntity() == null || getBaseEntity().loadResult() == null) {
            Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
            return;
        }
        // getRids gives the loaded rows' ids as one string, and the update applies only to those
        // rows. An empty string means there is nothing to change.
        String rid = getBaseEntity().loadResult().getRids();
        if(rid == null || rid.equals("")) {
            Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
            return;
        }

        ViewGroup rootLayout = AppUtils.createVerticalLayout(this);
        rootLayout.addView(AppUtils.createTitleView(this, getString(R.string.replace_prices)));

        TableLayout table = AppUtils.createDefaultTableLayout(this);
        rootLayout.addView(table);

        ViewGroup layout1 = FormBuilder.buildRow(this, true);
        table.addView(layout1);
        layout1.addView(ColorTheme.createTextView(this));

        // The first group chooses F (fixed) or P (percent), the second + or -; each sends its rid
        // column as the value.
        DataRows fpRows = new DataRows("FP").addColumnName("rid").addColumnName("ack")
                .addRowValues(new String[]{"F", getString(R.string.fixed)})
                .addRowValues(new String[]{"P", getString(R.string.percent)});

        final RadioOptionGroup fpGroup = new RadioOptionGroup(this, fpRows);
        fpGroup.setLayoutParams(FormBuilder.createCellParams());
        layout1.addView(fpGroup);

        ViewGroup layout2 = FormBuilder.buildRow(this, true);
        table.addView(layout2);

        DataRows asRows = new DataRows("ID").addColumnName("rid").addColumnName("ack")
                .addRowValues(new String[]{"+", "+"})
                .addRowValues(new String[]{"-", "-"});

        final RadioOptionGroup signGroup = new RadioOptionGroup(this, asRows);
        signGroup.setLayoutParams(FormBuilder.createCellParams());
        layout2.addView(signGroup);

        final EditText valueText = AppUtils.createEditText(this);
        valueText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        valueText.setLayoutParams(FormBuilder.createCellParams());
        layout2.addView(valueText);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(rootLayout).create();

        rootLayout.addView(AppUtils.createActionButtons(this, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input, or input that parses to zero, is rejected with a toast. For
                // example, 10 with + and P sends @val 10, @as "+" and @fp "P".
                double enteredValue = AppUtils.parseNumber(valueText.getText().toString());
                if(enteredValue == 0) {
                    Toast.makeText(menuActivity.this, getString(R.string.please_enter_a_number_value), Toast.LENGTH_LONG).show();
                    return;
                }

                if(ServerSync.trySync(menuActivity.this))
                    return;

                ServerSync.createDeSimple("cafMenuUpdatePrices")
                        .addParam("@val", AppUtils.formatTrimmedDefault(enteredValue), "Decimal")
                        .addParam("@as", signGroup.getValue(), "VarChar")
                        .addParam("@fp", fpGroup.getValue(), "VarChar")
                        .addParam("@rid", rid, "VarChar");

                // The menu cache and the list are both marked for reload before the sync starts,
                // so the refill afterwards can show the new prices.
                ScreenDefinitions.notifyMenuChanged();
                getBaseEntity().reload();

                new ServerSync().startSync(menuActivity.this, new ServerSync.SyncCallback() {
                    @Override
                    public void onComplete() {
                        if(!ServerSync.getHasError()) {
                            // The list is refilled on the main thread 500 ms later, and only when
                            // the sync reported no error.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fillList(getBaseEntity());
                                }
                            }, 500);
                        }
                    }
                });

                // The dialog closes at once; the refreshed list arrives later through the
                // callback.
                dialog.dismiss();
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));

        dialog.show();
    }

    public void showSettingsDialog() {
        ScrollView scrollView = new ScrollView(this);
        ViewGroup rootLayout = AppUtils.createVerticalLayout(this);
        scrollView.addView(rootLayout);

        rootLayout.addView(AppUtils.createTitleView(this, getString(R.string.settings)));

        TableLayout table = AppUtils.createDefaultTableLayout(this);
        rootLayout.addView(table);

        ViewGroup layout1 = FormBuilder.buildRow(this, true);
        table.addView(layout1);

        final CheckBox showDeleteCheck = ColorTheme.createCheckBox(this);
        showDeleteCheck.setChecked(isShowDelete(this));
        showDeleteCheck.setText(R.string.show_delete_icon);
        ColorTheme.setViewWeight(showDeleteCheck);
        layout1.addView(showDeleteCheck);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(scrollView).create();

        rootLayout.addView(AppUtils.createActionButtons(this, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowDelete(menuActivity.this, showDeleteCheck.isChecked());
                // Refreshes the list so it redraws with or without the delete icon.
                refreshEntity(getBaseEntity());

                dialog.dismiss();
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));

        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Replace prices is added before the base items and always shown in the action bar.
        // Settings is added after them.
        replacePricesItem = menu.add(R.string.replace_prices);
        replacePricesItem.setIcon(R.drawable.ic_swap_vert_white);
        replacePricesItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        boolean res = super.onCreateOptionsMenu(menu);

        settingsItem = menu.add(R.string.settings);
        settingsItem.setIcon(R.drawable.ic_settings_white);

        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item == replacePricesItem) {
            showReplacePricesDialog();
            return true;
        }
        else if(item == settingsItem) {
            showSettingsDialog();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }
}
