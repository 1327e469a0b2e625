/*
 * Runs the kitchen order screen: it adds settings and sound dialogs to the inherited list and
 * prints kitchen order lines automatically whenever the list is filled. Display and sound options
 * live in static fields that serve as a cache. Each getter loads its value from preferences on
 * first use and writes a default if none is stored. Each setter saves only values that changed,
 * under a key made of the entity's cafPrint_rid followed by the option name. afterFill hands new
 * rows, grouped by rid, to printKitchenOrders, which prints one group at a time and resumes
 * through the printer callback. A failed pass makes scheduleRestart relaunch the screen, and the
 * static printing flag stops repeated relaunches.
 */
package biz.taldarel.caferestoran;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TableLayout;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

import app.menu.PrinterSettings;
import app.menu.ReceiptFormatter;

import app.entity.view.DateRanges;
import app.entity.view.DataRows;
import app.entity.view.FieldDef;
import app.entity.view.RecordForm;
import app.entity.view.ColorTheme;
import app.entity.view.ReportFilter;
import app.entity.view.BluetoothPrinter;
import app.entity.view.FormBuilder;
import app.entity.view.PlainViewItem;
import app.entity.view.VerticalView;
import app.entity.view.RadioFormField;

import java.util.List;

public class kitchenActivity extends newListActivity {

    /**
     * Instance flag that starts true on every new screen. The first print pass that finds
     * printable lines clears it and reloads the list instead of printing, so printing only happens
     * from the second pass onwards.
     */
    public boolean autoPrintEnabled = true;

    /**
     * A null cache means the value is not loaded yet. A missing preference defaults to true and is
     * saved at once, so later loads find a stored value. A stored "1" means true, and any other
     * string means false.
     */
    public static Boolean getShowMenuNotes(BaseActivity baseActivity) {
        if (showMenuNotes == null) {
            String val = getPreferenceValue(baseActivity, "showMenuNotes");
            if (val == null){
                setShowMenuNotes(baseActivity, true);
                showMenuNotes = true;
            }
            else
                showMenuNotes = val.equals("1");
        }
        return showMenuNotes;
    }

    /**
     * Same lazy load as the menu-notes option, with a default of true.
     */
    public static Boolean getShowWaiter(BaseActivity baseActivity) {
        if (showWaiter == null) {
            String val = getPreferenceValue(baseActivity, "showWaiter");
            if (val == null) {
                setShowWaiter(baseActivity, true);
                showWaiter = true;
            } else
                showWaiter = val.equals("1");
        }
        return showWaiter;
    }

    /**
     * Defaults to false when nothing is stored. Only the exact string "1" reads as true.
     */
    public static Boolean getShowOrderId(BaseActivity baseActivity) {
        if (showOrderId == null) {
            String val = getPreferenceValue(baseActivity, "showOrderId");
            if (val == null) {
                setShowOrderId(baseActivity, false);
                showOrderId = false;
            } else
                showOrderId = val.equals("1");
        }
        return showOrderId;
    }

    /**
     * Lazy load with a default of false, following the same pattern.
     */
    public static Boolean getShowInvoiceId(BaseActivity baseActivity) {
        if (showInvoiceId == null) {
            String val = getPreferenceValue(baseActivity, "showInvoiceId");
            if (val == null) {
                setShowInvoiceId(baseActivity, false);
                showInvoiceId = false;
            } else
                showInvoiceId = val.equals("1");
        }
        return showInvoiceId;
    }

    /**
     * Lazy load with a default of false, following the same pattern.
     */
    public static Boolean getShowPersonCount(BaseActivity baseActivity) {
        if (showPersonCount == null) {
            String val = getPreferenceValue(baseActivity, "showPersonCount");
            if (val == null) {
                setShowPersonCount(baseActivity, false);
                showPersonCount = false;
            } else
                showPersonCount = val.equals("1");
        }
        return showPersonCount;
    }

    /**
     * Lazy load with a default of false, following the same pattern.
     */
    public static Boolean getShowTimeReady(BaseActivity baseActivity) {
        if (showTimeReady == null) {
            String val = getPreferenceValue(baseActivity, "showTimeReady");
            if (val == null) {
                setShowTimeReady(baseActivity, false);
                showTimeReady = false;
            } else
                showTimeReady = val.equals("1");
        }
        return showTimeReady;
    }

    /**
     * Lazy load with a default of false, following the same pattern.
     */
    public static Boolean getShowCustomer(BaseActivity baseActivity) {
        if (showCustomer == null) {
            String val = getPreferenceValue(baseActivity, "showCustomer");
            if (val == null) {
                setShowCustomer(baseActivity, false);
                showCustomer = false;
            } else
                showCustomer = val.equals("1");
        }
        return showCustomer;
    }

    /**
     * Lazy load with a default of false, following the same pattern.
     */
    public static Boolean getShowDelivery(BaseActivity baseActivity) {
        if (showDelivery == null) {
            String val = getPreferenceValue(baseActivity, "showDelivery");
            if (val == null) {
                setShowDelivery(baseActivity, false);
                showDelivery = false;
            } else
                showDelivery = val.equals("1");
        }
        return showDelivery;
    }

    /**
     * Lazy load with a default of false, following the same pattern.
     */
    public static Boolean getShowNotes(BaseActivity baseActivity) {
        if (showNotes == null) {
            String val = getPreferenceValue(baseActivity, "showNotes");
            if (val == null) {
                setShowNotes(baseActivity, false);
                showNotes = false;
            } else
                showNotes = val.equals("1");
        }
        return showNotes;
    }

    /**
     * Holds the key chosen in the "sort by" radio group, backed by the kitchen_order_sort table
     * ("0", "1" or "2"). The raw string is cached as it is, and "0" is the default.
     */
    public static String getNewOrdersFirst(BaseActivity baseActivity) {
        if (newOrdersFirst == null) {
            String val = getPreferenceValue(baseActivity, "newOrdersFirst");
            if (val == null) {
                setNewOrdersFirst(baseActivity, "0");
                newOrdersFirst = "0";
            } else
                newOrdersFirst = val;
        }
        return newOrdersFirst;
    }

    /**
     * Drives both the entity's auto-renew in prepareViews and the audible-warning checkbox in the
     * sound dialog. Defaults to true.
     */
    public static Boolean getKitchenAutoRenew(BaseActivity baseActivity) {
        if (kitchenAutoRenew == null) {
            String val = getPreferenceValue(baseActivity, "kitchenAutoRenew");
            if (val == null) {
                setKitchenAutoRenew(baseActivity, true);
                kitchenAutoRenew = true;
            } else
                kitchenAutoRenew = val.equals("1");
        }
        return kitchenAutoRenew;
    }

    /**
     * Holds the key chosen for sorting order lines. Defaults to "1", and the stored string is
     * cached without any check.
     */
    public static String getKitchenSort(BaseActivity baseActivity) {
        if (kitchenSort == null) {
            String val = getPreferenceValue(baseActivity, "kitchenSort");
            if (val == null) {
                setKitchenSort(baseActivity, "1");
                kitchenSort = "1";
            } else
                kitchenSort = val;
        }
        return kitchenSort;
    }

    /**
     * Holds the sound file name picked in the sound dialog. The default file name is saved on
     * first use.
     */
    public static String getSounds(BaseActivity baseActivity) {
        if (sounds == null) {
            String val = getPreferenceValue(baseActivity, "sounds");
            if (val == null) {
                setSounds(baseActivity, "fuchsia.mp3");
                sounds = "fuchsia.mp3";
            } else
                sounds = val;
        }
        return sounds;
    }

    /**
     * Zero is the marker for "not loaded", so this field has no separate null state. A stored "3"
     * is parsed to 3, cached, and returned on later calls without reading preferences again.
     */
    public static int getSoundsRepeat(BaseActivity baseActivity) {
        if (soundsRepeat == 0) {
            soundsRepeat = AppUtils.parseInteger(getPreferenceValue(baseActivity, "soundsRepeat"));
            // a missing or zero setting means play once
            if (soundsRepeat == 0)
                soundsRepeat = 1;
        }
        return soundsRepeat;
    }

    /**
     * Lazy load with a default of true. It is read by the before-sound callback and by the sound
     * dialog.
     */
    public static Boolean getVibrateWithSound(BaseActivity baseActivity) {
        if (vibrateWithSound == null) {
            String val = getPreferenceValue(baseActivity, "vibrateWithSound");
            if (val == null) {
                setVibrateWithSound(baseActivity, true);
                vibrateWithSound = true;
            } else
                vibrateWithSound = val.equals("1");
        }
        return vibrateWithSound;
    }

    /**
     * Writes only when the cache is empty or differs from the new value, so pressing OK with
     * nothing changed saves nothing. Booleans are stored as "1" or "0".
     */
    public static void setShowMenuNotes(BaseActivity baseActivity, Boolean isChecked) {
        if (showMenuNotes == null || showMenuNotes != isChecked) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "showMenuNotes", isChecked ? "1" : "0");
            showMenuNotes = isChecked;
        }
    }

    /**
     * Same compare-then-save pattern, under the showWaiter key.
     */
    public static void setShowWaiter(BaseActivity baseActivity, Boolean isChecked) {
        if (showWaiter == null || showWaiter != isChecked) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "showWaiter", isChecked ? "1" : "0");
            showWaiter = isChecked;
        }
    }

    /**
     * Same compare-then-save pattern, under the showOrderId key.
     */
    public static void setShowOrderId(BaseActivity baseActivity, Boolean isChecked) {
        if (showOrderId == null || showOrderId != isChecked) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "showOrderId", isChecked ? "1" : "0");
            showOrderId = isChecked;
        }
    }

    /**
     * Same compare-then-save pattern, under the showInvoiceId key.
     */
    public static void setShowInvoiceId(BaseActivity baseActivity, Boolean isChecked) {
        if (showInvoiceId == null || showInvoiceId != isChecked) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "showInvoiceId", isChecked ? "1" : "0");
            showInvoiceId = isChecked;
        }
    }

    /**
     * Same compare-then-save pattern, under the showPersonCount key.
     */
    public static void setShowPersonCount(BaseActivity baseActivity, Boolean isChecked) {
        if (showPersonCount == null || showPersonCount != isChecked) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "showPersonCount", isChecked ? "1" : "0");
            showPersonCount = isChecked;
        }
    }

    /**
     * Same compare-then-save pattern, under the showTimeReady key.
     */
    public static void setShowTimeReady(BaseActivity baseActivity, Boolean isChecked) {
        if (showTimeReady == null || showTimeReady != isChecked) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "showTimeReady", isChecked ? "1" : "0");
            showTimeReady = isChecked;
        }
    }

    /**
     * Same compare-then-save pattern, under the showCustomer key.
     */
    public static void setShowCustomer(BaseActivity baseActivity, Boolean isChecked) {
        if (showCustomer == null || showCustomer != isChecked) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "showCustomer", isChecked ? "1" : "0");
            showCustomer = isChecked;
        }
    }

    /**
     * Same compare-then-save pattern, under the showDelivery key.
     */
    public static void setShowDelivery(BaseActivity baseActivity, Boolean isChecked) {
        if (showDelivery == null || showDelivery != isChecked) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "showDelivery", isChecked ? "1" : "0");
            showDelivery = isChecked;
        }
    }

    /**
     * Same compare-then-save pattern, under the showNotes key.
     */
    public static void setShowNotes(BaseActivity baseActivity, Boolean isChecked) {
        if (showNotes == null || showNotes != isChecked) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "showNotes", isChecked ? "1" : "0");
            showNotes = isChecked;
        }
    }

    /**
     * The static field shares its name with the parameter, so the class name is used to reach the
     * cache. Strings are compared with equals.
     */
    public static void setNewOrdersFirst(BaseActivity baseActivity, String newOrdersFirst) {
        if (kitchenActivity.newOrdersFirst == null || !kitchenActivity.newOrdersFirst.equals(newOrdersFirst)) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "newOrdersFirst", newOrdersFirst);
            kitchenActivity.newOrdersFirst = newOrdersFirst;
        }
    }

    /**
     * Only updates the cache and preference. The entity's auto-renew is applied from this value in
     * prepareViews.
     */
    public static void setKitchenAutoRenew(BaseActivity baseActivity, Boolean isAutoRenew) {
        if (kitchenAutoRenew == null || kitchenAutoRenew != isAutoRenew) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "kitchenAutoRenew", isAutoRenew ? "1" : "0");
            kitchenAutoRenew = isAutoRenew;
        }
    }

    /**
     * Qualified with the class name because the parameter shadows the static cache.
     */
    public static void setKitchenSort(BaseActivity baseActivity, String kitchenSort) {
        if (kitchenActivity.kitchenSort == null || !kitchenActivity.kitchenSort.equals(kitchenSort)) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "kitchenSort", kitchenSort);
            kitchenActivity.kitchenSort = kitchenSort;
        }
    }

    /**
     * Saves the chosen sound file name when it differs from the cached one.
     */
    public static void setSounds(BaseActivity baseActivity, String sounds) {
        if (kitchenActivity.sounds == null || !kitchenActivity.sounds.equals(sounds)) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "sounds", sounds);
            kitchenActivity.sounds = sounds;
        }
    }

    /**
     * The cache has no null state, so it is compared by value only. If the cache is 0 and the new
     * value is also 0, nothing is written, and the getter will still treat the value as unloaded.
     */
    public static void setSoundsRepeat(BaseActivity baseActivity, int soundsRepeat) {
        if (kitchenActivity.soundsRepeat != soundsRepeat){
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "soundsRepeat", soundsRepeat + "");
            kitchenActivity.soundsRepeat = soundsRepeat;
        }
    }

    /**
     * Same compare-then-save pattern as the other Boolean options, with the field qualified by
     * class name.
     */
    public static void setVibrateWithSound(BaseActivity baseActivity, Boolean vibrateWithSound) {
        if (kitchenActivity.vibrateWithSound == null || kitchenActivity.vibrateWithSound != vibrateWithSound) {
            AppUtils.savePrefWithPrefix(baseActivity, getCafPrintRid(baseActivity) + "vibrateWithSound", vibrateWithSound ? "1" : "0");
            kitchenActivity.vibrateWithSound = vibrateWithSound;
        }
    }

    /**
     * Every preference key is prefixed with this value, so each printer rid of the base entity
     * keeps its own set of options.
     */
    public static String getCafPrintRid(BaseActivity baseActivity) {
        return baseActivity.getBaseEntity().getMultiColumnValue("cafPrint_rid");
    }

    /**
     * Returns null when the prefixed key has never been stored. The getters use that null to
     * detect the first run.
     */
    public static String getPreferenceValue(BaseActivity activity, String key){
        return AppUtils.getPrefString(activity, getCafPrintRid(activity) + key, null);
    }

    @Override
    public void prepareViews() {
        // The base views are prepared first, so the base entity exists before its auto-renew is
        // set from the stored option.
        super.prepareViews();
        getBaseEntity().setAutoRenew(getKitchenAutoRenew(this));

        // The callback runs before each sound and re-reads the cached settings. Changes made in
        // the sound dialog therefore apply to the next sound without recreating the screen.
        setBeforeSound(new BaseActivity.SoundCallback() {
            @Override
            public void call() {
                applySoundSettings(getSounds(kitchenActivity.this), getSoundsRepeat(kitchenActivity.this), getVibrateWithSound(kitchenActivity.this));
            }
        });
    }

    /**
     * Builds the display-settings dialog. Nothing is saved until OK is pressed, so Cancel discards
     * every change made in the dialog.
     */
    public void showSettingsDialog() {

        ScrollView sv = new ScrollView(this);
        final ViewGroup vg = AppUtils.createVerticalLayout(this);
        sv.addView(vg);

        vg.addView(AppUtils.createTitleView(this, getString(R.string.settings)));

        final TableLayout tv = AppUtils.createDefaultTableLayout(this);
        vg.addView(tv);

        // Each option gets its own table row holding one weighted checkbox, and each checkbox
        // starts from the cached value.
        ViewGroup row = FormBuilder.buildRow(this, true);
        tv.addView(row);

        final CheckBox menuNotesCheckBox = ColorTheme.createCheckBox(this);
        menuNotesCheckBox.setChecked(getShowMenuNotes(this));
        menuNotesCheckBox.setText(R.string.menu_item_notes);
        ColorTheme.setViewWeight(menuNotesCheckBox);
        row.addView(menuNotesCheckBox);

        row = FormBuilder.buildRow(this, true);
        tv.addView(row);

        final CheckBox waiterCheckBox = ColorTheme.createCheckBox(this);
        waiterCheckBox.setChecked(getShowWaiter(this));
        waiterCheckBox.setText(R.string.show_waiter_name_on_table);
        ColorTheme.setViewWeight(waiterCheckBox);
        row.addView(waiterCheckBox);

        row = FormBuilder.buildRow(this, true);
        tv.addView(row);
        final CheckBox orderIdCheckBox = ColorTheme.createCheckBox(this);
        orderIdCheckBox.setChecked(getShowOrderId(this));
        orderIdCheckBox.setText(R.string.order_id);
        ColorTheme.setViewWeight(orderIdCheckBox);
        row.addView(orderIdCheckBox);

        row = FormBuilder.buildRow(this, true);
        tv.addView(row);
        final CheckBox invoiceIdCheckBox = ColorTheme.createCheckBox(this);
        invoiceIdCheckBox.setChecked(getShowInvoiceId(this));
        invoiceIdCheckBox.setText(R.string.invoice_id);
        ColorTheme.setViewWeight(invoiceIdCheckBox);
        row.addView(invoiceIdCheckBox);

        row = FormBuilder.buildRow(this, true);
        tv.addView(row);
        final CheckBox personCountCheckBox = ColorTheme.createCheckBox(this);
        personCountCheckBox.setChecked(getShowPersonCount(this));
        personCountCheckBox.setText(R.string.person_count);
        ColorTheme.setViewWeight(personCountCheckBox);
        row.addView(personCountCheckBox);

        row = FormBuilder.buildRow(this, true);
        tv.addView(row);
        final CheckBox timeReadyCheckBox = ColorTheme.createCheckBox(this);
        timeReadyCheckBox.setChecked(getShowTimeReady(this));
        timeReadyCheckBox.setText(R.string.time_to_be_ready);
        ColorTheme.setViewWeight(timeReadyCheckBox);
        row.addView(timeReadyCheckBox);
        
        row = FormBuilder.buildRow(this, true);
        tv.addView(row);
        final CheckBox customerCheckBox = ColorTheme.createCheckBox(this);
        customerCheckBox.setChecked(getShowCustomer(this));
        customerCheckBox.setText(R.string.customer);
        ColorTheme.setViewWeight(customerCheckBox);
        row.addView(customerCheckBox);
        
        row = FormBuilder.buildRow(this, true);
        tv.addView(row);
        final CheckBox deliveryCheckBox = ColorTheme.createCheckBox(this);
        deliveryCheckBox.setChecked(getShowDelivery(this));
        deliveryCheckBox.setText(R.string.delivery_person);
        ColorTheme.setViewWeight(deliveryCheckBox);
        row.addView(deliveryCheckBox);

        row = FormBuilder.buildRow(this, true);
        tv.addView(row);
        final CheckBox notesCheckBox = ColorTheme.createCheckBox(this);
        notesCheckBox.setChecked(getShowNotes(this));
        notesCheckBox.setText(R.string.show_notes);
        ColorTheme.setViewWeight(notesCheckBox);
        row.addView(notesCheckBox);

        // The lookup table for the sort radio group is created once in the shared data store and
        // reused when the dialog opens again. Its rid column holds the stored keys "0", "1" and
        // "2".
        if (!ServerSync.getDataStore().hasTable("kitchen_order_sort")) {
            ServerSync.getDataStore().createTable("kitchen_order_sort")
                    .setColumns(new String[]{"rid", "ack"})
                    .addRow(new String[]{"0", getString(R.string.default_resource)})
                    .addRow(new String[]{"1", getString(R.string.new_orders_first)})
                    .addRow(new String[]{"2", getString(R.string.time_to_be_ready)});
        }

        // This radio group is saved through setNewOrdersFirst, so its selected rid becomes the
        // newOrdersFirst value.
        final RadioFormField kitchSort = new RadioFormField(this, "kitchen_order_sort");
        kitchSort.setValue(getNewOrdersFirst(this));
        kitchSort.label.setText(R.string.sort_by);
        tv.addView(kitchSort.container);

        // This radio group reads the "local_kitchen_sort" table, and its value is saved through
        // setKitchenSort.
        final RadioFormField kitchSortInForms = new RadioFormField(this, "local_kitchen_sort");
        kitchSortInForms.setValue(getKitchenSort(this));
        String sortBy = getString(R.string.sort_by) + " - " + getString(R.string.for_order_lines);
        kitchSortInForms.label.setText(sortBy);
        tv.addView(kitchSortInForms.container);

        // The font-size table holds a "0" default row plus one row for each size from 12 to 30.
        // That makes 1 + 19 = 20 rows, each with the same number as key and label.
        if (!ServerSync.getDataStore().hasTable("font-size")) {
            DataRows fontSize = ServerSync.getDataStore().createTable("font-size")
                    .setColumns(new String[]{"rid", "ack"})
                    .addRow(new String[]{"0", getString(R.string.default_resource)});
            for (int i = 12; i <= 30; i++)
                fontSize.addRow(new String[]{i + "", i + ""});
        }

        // The font-size selector is seeded from the current size and applied through
        // setFontSizeToSP when OK is pressed.
        final PlainViewItem fontSizeV = setSingleSelectVerticalView();
        fontSizeV.field = new FieldDef("selectFontSize").setTableName("font-size").setTitle(getString(R.string.font_size));
        fontSizeV.setValue(getFontSize() + "");
        fontSizeV.label.setText(R.string.font_size);
        tv.addView(fontSizeV.container);

        // An empty row is added after the selectors and before the buttons.
        tv.addView(FormBuilder.buildRow(this, true));
        // The dialog is created before the buttons so both click handlers can capture it and
        // dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(sv)
                .create();
        // OK saves every option through its setter, where unchanged values cause no writes. It
        // then refreshes the list so the new display options and sort take effect, and closes the
        // dialog.
        vg.addView(AppUtils.createActionButtons(this, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowMenuNotes(kitchenActivity.this, menuNotesCheckBox.isChecked());
                setShowWaiter(kitchenActivity.this, waiterCheckBox.isChecked());
                setShowOrderId(kitchenActivity.this, orderIdCheckBox.isChecked());
                setShowInvoiceId(kitchenActivity.this, invoiceIdCheckBox.isChecked());
                setShowPersonCount(kitchenActivity.this, personCountCheckBox.isChecked());
                setShowTimeReady(kitchenActivity.this, timeReadyCheckBox.isChecked());
                setShowCustomer(kitchenActivity.this, customerCheckBox.isChecked());
                setShowDelivery(kitchenActivity.this, deliveryCheckBox.isChecked());
                setShowNotes(kitchenActivity.this, notesCheckBox.isChecked());
                setNewOrdersFirst(kitchenActivity.this, kitchSort.getValue());
                setKitchenSort(kitchenActivity.this, kitchSortInForms.getValue());
                setFontSizeToSP(fontSizeV.getValue());
                refreshActivity(kitchenActivity.this, getBaseEntity());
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
    public void afterFill(final RecordForm e) {
        // Runs the inherited fill handling first. Auto-printing is then attempted only when the
        // form has at least one data row.
        super.afterFill(e);
        DataRows dataTable = e.getDataTable();
        if (dataTable == null || dataTable.getRowCount() == 0)
            return;

        // Collects a trail of the values read along the way. The trail is attached to the
        // exception report, so a failure shows how far the method got.
        StringBuilder debugger = new StringBuilder();

        // Locks on the same class object as printKitchenOrders. That method is called from inside
        // this block and simply re-enters the same lock.
        synchronized (DataRows.class) {
            try {
                // Despite its name, this value is the printer rid. It is passed to the
                // printer-settings checks, the marker key and the printer lookup.
                String orderId = e.getMultiColumnValue("cafPrint_rid");
                debugger.append("\n").append("cafPrint_rid: ").append(orderId);

                // A set printer flag means no automatic printing for this printer on this fill.
                if (PrinterSettings.getPrinterFlag(orderId))
                    return;
                // Printing is skipped unless the settings for this printer rid allow printing from
                // the kitchen.
                if (!PrinterSettings.isPrintFromKitchen(orderId))
                    return;
                final String key = "kitchenPrint" + orderId + "-" + DateRanges.getNow();
                // The marker is an in-memory table named after the printer and the current second.
                // A second fill within that second skips printing, e.g. "kitchenPrint5-" followed
                // by the date and time.
                if (ServerSync.getDataStore().hasTable(key))
                    return;
                // Tables under the "kitchenPrint" name are removed before the new marker is added
                // under its timestamped key.
                ServerSync.getDataStore().removeTables("kitchenPrint");
                // The clone, not the screen's own table, is registered as the marker and used as
                // the source of the print groups.
                DataRows dataTablePrint = dataTable.clone();
                debugger.append("\n").append("dataTablePrint: ").append(dataTablePrint.getRowCount());
                dataTablePrint.setName(key);
                ServerSync.getDataStore().addTable(dataTablePrint);

                // Groups the copied rows by rid, so each rid becomes one group that is printed as
                // a unit.
                DataRows dataTablePrintGroupBy = dataTablePrint.groupBy("", new String[]{"rid"}, new String[0]);
                debugger.append("\n").append("dataTablePrintGroupBy: ").append(dataTablePrintGroupBy == null ? "null" : dataTablePrintGroupBy.getRowCount());

                String printerId = orderId;
                // The printer row comes from the shared "cafPrint" table. If there is no row, or
                // its printWhenSaved value is anything other than "1", forPrinting is false and
                // the filtering in printKitchenOrders changes.
                Bundle printer = ServerSync.getDataStore().getTable("cafPrint").getRowByValue("rid", printerId);
                boolean forPrinting = printer != null && printer.getString("printWhenSaved", "").equals("1");
                printKitchenOrders(e, dataTablePrintGroupBy, printerId, forPrinting);
            } catch (Exception ex) {
                // On failure, a restart is tried first. The toast and report appear only when a
                // restart is already pending or the static printing flag is set.
                if (scheduleRestart(e))
                    return;
                AppUtils.showToast(this, ex.getMessage());
                ServerSync.reportException(this, ex, "kitchen autoprint 1" + debugger.toString());
            }
        }
    }

    /**
     * Builds the sound dialog. Unlike the settings dialog, it has no OK button, and each change is
     * saved and previewed as soon as it happens.
     */
    public void showSoundDialog() {

        ScrollView sv = new ScrollView(this);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(sv)
                .create();
        final ViewGroup vg = AppUtils.createVerticalLayout(this);
        sv.addView(vg);
        vg.addView(AppUtils.createDialogHeader(this, getString(R.string.sound), dialog));

        final TableLayout tv = AppUtils.createDefaultTableLayout(this);
        vg.addView(tv);

        final ViewGroup rowAVW = FormBuilder.buildRow(this, true);
        tv.addView(rowAVW);
        // This checkbox is bound to the kitchenAutoRenew option, so turning the audible warning
        // off also turns off the screen's auto-renew from the next prepareViews.
        final CheckBox AVWCheckBox = ColorTheme.createCheckBox(this);
        AVWCheckBox.setText(R.string.audible_warning_the_kitchen_screen_must_be_on);
        ColorTheme.setViewWeight(AVWCheckBox);
        rowAVW.addView(AVWCheckBox);

        // Called before the selector bound to the "sounds" table is built.
        AppUtils.registerSounds(this);
        final PlainViewItem actionV = setSingleSelectVerticalView();
        actionV.field = new FieldDef("selectFontSize").setTableName("sounds").setTitle(getString(R.string.sound));
        actionV.setValue(getSounds(this));
        actionV.label.setText(R.string.sound);
        tv.addView(actionV.container);

        // The repeat choices are created once as rows "1" to "4", each using the same text for key
        // and label.
        if (!ServerSync.getDataStore().hasTable("soundsRepeat")) {
            ServerSync.getDataStore().createTable("soundsRepeat")
                    .setColumns(new String[]{"rid", "ack"})
                    .addRow(new String[]{"1", "1"})
                    .addRow(new String[]{"2", "2"})
                    .addRow(new String[]{"3", "3"})
                    .addRow(new String[]{"4", "4"});
        }

        final VerticalView repeatV = new VerticalView(this, "soundsRepeat");
        repeatV.setValue(getSoundsRepeat(this) + "");
        repeatV.label.setText(R.string.repeat);
        tv.addView(repeatV.container);

        final ViewGroup rowVibrate = FormBuilder.buildRow(this, true);
        tv.addView(rowVibrate);

        final CheckBox vibrateCheckBox = ColorTheme.createCheckBox(this);
        vibrateCheckBox.setText(R.string.vibrate);
        ColorTheme.setViewWeight(vibrateCheckBox);
        rowVibrate.addView(vibrateCheckBox);

        // Initial states are set before any listener is attached. Seeding the checkboxes therefore
        // neither saves values nor plays a preview.
        AVWCheckBox.setChecked(getKitchenAutoRenew(this));
        // The sound selector and the repeat selector are active only while the audible warning is
        // checked.
        actionV.setActive(AVWCheckBox.isChecked());
        repeatV.setActive(AVWCheckBox.isChecked());
        vibrateCheckBox.setChecked(getVibrateWithSound(this));
        vibrateCheckBox.setVisibility(AVWCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        // Shared handler for every control in the dialog. It saves all four values from the
        // current control states and plays a preview only when the warning is enabled.
        final ReportFilter.OnChangeListener valueChangedListener = new ReportFilter.OnChangeListener() {

            @Override
            public void onChanged(ReportFilter v) {
                setKitchenAutoRenew(kitchenActivity.this, AVWCheckBox.isChecked());
                setSounds(kitchenActivity.this, actionV.getValue());
                // The repeat selector only offers the values 1 to 4, so a valid count is saved
                // here. A zero would make the getter treat the value as unloaded.
                setSoundsRepeat(kitchenActivity.this, AppUtils.parseInteger(repeatV.getValue()));
                setVibrateWithSound(kitchenActivity.this, vibrateCheckBox.isChecked());
                if (AVWCheckBox.isChecked())
                    soundAndVibrate();
            }
        };
        actionV.setOnChangeListener(valueChangedListener);
        repeatV.setOnChangeListener(valueChangedListener);

        // Toggling the warning enables or disables the selectors and shows or hides vibrate, then
        // runs the shared handler to save and possibly preview.
        AVWCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                actionV.setActive(isChecked);
                repeatV.setActive(isChecked);
                vibrateCheckBox.setVisibility(AVWCheckBox.isChecked() ? View.VISIBLE : View.INVISIBLE);
                valueChangedListener.onChanged(actionV);
            }
        });

        // Changing vibrate saves all values and replays the preview if the warning is on.
        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                valueChangedListener.onChanged(actionV);
            }
        });

        dialog.show();
    }

    /**
     * Static flag shared by every instance. When it is set, scheduleRestart posts nothing and
     * returns false. The restarted screen sets it to true, and it is cleared when a print pass
     * runs to its end.
     */
    public static boolean printing = false;

    /**
     * Returns true when a relaunch has been posted, so the caller should stop. After 4000 ms the
     * runnable sets printing to true, starts a new instance of this class with the same title and
     * entity name, and finishes this one. If printing is already true, the method returns false
     * and the caller reports the error instead.
     */
    public final boolean scheduleRestart(final RecordForm e) {
        if (!printing) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    printing = true;
                    Intent intent = new Intent(kitchenActivity.this, kitchenActivity.this.getClass());
                    intent.putExtra("title", getTitle());
                    intent.putExtra("entityName", e.getName());
                    startActivity(intent);
                    finish();
                }
            }, 4000);

            return true;
        }
        return false;
    }

    /**
     * Walks the rid groups in order and prints at most one group per call. Groups marked "printed"
     * are skipped, so a pass resumed from the print callback continues with the first group not
     * yet sent.
     */
    public final void printKitchenOrders(final RecordForm e, final DataRows dataTablePrintGroupBy, final String printerId, final Boolean forPrinting) {
        try {
            synchronized (DataRows.class) {
                // This loop shares the DataRows.class lock with afterFill, so the table cannot be
                // regrouped by another fill while a pass runs.
                for (Bundle row1 : (List<Bundle>) dataTablePrintGroupBy.getRows()) {
                    if (row1.getBoolean("printed", false))
                        continue;
                    List<Bundle> printLines = dataTablePrintGroupBy.getGroup(row1).toList();
                    // A group is skipped when findMatch on printedForKitchen "1" with the flag
                    // true finds nothing.
                    if (DataRows.findMatch(printLines, "printedForKitchen", "1", true) == null)
                        continue;

                    // When the printer is set to print everything, lines are filtered on
                    // printedForKitchen "1" if forPrinting is true, and on "2" if it is false,
                    // with forPrinting passed as the filter flag. Otherwise, when forPrinting is
                    // true, the group is kept whole.
                    if (PrinterSettings.isKitchenPrintAll(printerId))
                        printLines = DataRows.filter(printLines, "printedForKitchen", forPrinting ? "1" : "2", forPrinting);
                    else if (!forPrinting) {
                        // When not forPrinting and not printing everything, a group is skipped if
                        // findMatch on "2" with the flag false finds nothing. It is narrowed with
                        // filter on "2" only when findMatch on "2" with the flag true also finds a
                        // line.
                        if (DataRows.findMatch(printLines, "printedForKitchen", "2", false) == null)
                            continue;
                        if (DataRows.findMatch(printLines, "printedForKitchen", "2", true) != null)
                            printLines = DataRows.filter(printLines, "printedForKitchen", "2", false);
                    }

                    // Every group is finally filtered on statusDetail "0" with the flag false. A
                    // group left with no lines is passed over without being marked as printed.
                    printLines = DataRows.filter(printLines, "statusDetail", "0", false);
                    if (printLines != null && printLines.size() != 0){

                        // on the first run, reload once before printing
                        if (autoPrintEnabled) {
                            // The deferred reload returns before anything is marked. The lines
                            // stay unprinted for a later pass, and printing is not cleared.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    autoPrintEnabled = false;
                                    refreshActivityLater(kitchenActivity.this, getBaseEntity());
                                }
                            }, 1000);
                            return;
                        }

                        // Lines and group are marked before printing is started. A pass resumed
                        // from the callback, or a later fill of the same rows, therefore does not
                        // send them again.
                        for (Bundle rs : printLines) {
                            rs.putString("printedForKitchen", "1");
                        }
                        row1.putBoolean("printed", true);
                        // A true result means the print was started and will call back later. The
                        // loop stops here, and onSuccess resumes with the next unprinted group. A
                        // false result lets the loop go on to the next group at once.
                        if (ReceiptFormatter.tryPrintLocked(kitchenActivity.this, printLines, false, false, false, printerId, false, new BluetoothPrinter.PrintCallback() {
                            @Override
                            public void onSuccess() {
                                // Resumption happens only in onSuccess. onStart and onError do
                                // nothing, so after an error the remaining groups wait for the
                                // next fill.
                                resumePrintingKitchenOrders(kitchenActivity.this, e, dataTablePrintGroupBy, printerId, forPrinting);
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onError() {

                            }
                        }))
                            return;
                    }
                }
            }
        } catch (Exception ex) {
            // No restart is tried when the printer flag is set. Otherwise a posted restart returns
            // early, before the toast, the report and the clearing of printing.
            if (!PrinterSettings.getPrinterFlag(printerId) && scheduleRestart(e))
                return;
            AppUtils.showToast(this, ex.getMessage());
            ServerSync.reportException(this, ex, "kitchen auto print 2");
        }

        // Reached when the loop finishes without an early return, or when an exception was
        // reported instead of restarting. This is what lets a later failure schedule another
        // restart.
        printing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static caches are cleared before super.onCreate. Every option is then reloaded under
        // this instance's printer rid prefix, rather than reused from a screen opened for another
        // printer. Setting soundsRepeat to 0 marks it as unloaded.
        kitchenAutoRenew = null;
        showMenuNotes = null;
        showWaiter = null;
        showCustomer = null;
        showDelivery = null;
        showOrderId = null;
        showInvoiceId = null;
        showPersonCount = null;
        showTimeReady = null;
        showNotes = null;
        newOrdersFirst = null;
        kitchenSort = null;
        sounds = null;
        soundsRepeat = 0;
        vibrateWithSound = null;

        super.onCreate(savedInstanceState);
    }

    /**
     * Passes the sound file, the repeat count and the vibrate flag to the inherited sound setters.
     * Called from the before-sound callback.
     */
    public void applySoundSettings(String sounds, int soundsRepeat, boolean vibrateWithSound){
        setSoundFileName(sounds);
        setMpCount(soundsRepeat);
        setVibrate(vibrateWithSound);
    }

    /**
     * Menu items are matched by object identity in onOptionsItemSelected, which keeps two items
     * with the same title apart.
     */
    public MenuItem settingsItem, soundItem, summaryItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added before the inherited items and always shown as an icon. It uses the settings title
        // but opens the kitchen summary.
        summaryItem = menu.add(R.string.settings);
        summaryItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        summaryItem.setIcon(R.drawable.ic_list_white);

        boolean b = super.onCreateOptionsMenu(menu);
        // Added after the inherited items, so they follow them in the menu.
        soundItem = menu.add(R.string.sound);
        settingsItem = menu.add(R.string.settings);

        return b;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are compared by reference. summaryItem and settingsItem share a title string, but
        // each opens its own screen.
        if (item == settingsItem) {
            showSettingsDialog();
            return true;
        } else if (item == soundItem) {
            showSoundDialog();
            return true;
        } else if (item == summaryItem) {
            openKitchenSummary();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openKitchenSummary(){
        // Does nothing until the list has a data table. Otherwise the summary screen receives the
        // table's name through the "tableName" extra.
        DataRows dataTable = getBaseEntity().getDataTable();
        if (dataTable == null)
            return;
        Intent i = new Intent(this, kitchenSummaryActivity.class);
        i.putExtra("tableName", dataTable.getTableName());
        startActivity(i);
    }

    /**
     * Static caches shared by all instances. Null means "not loaded yet" and makes the matching
     * getter read preferences.
     */
    public static Boolean kitchenAutoRenew, showMenuNotes, showWaiter, showCustomer, showDelivery, showOrderId, showInvoiceId, showPersonCount, showTimeReady, showNotes, vibrateWithSound;
    public static String newOrdersFirst, kitchenSort, sounds;
    /**
     * Zero marks the value as not loaded, since the getter never caches 0.
     */
    public static int soundsRepeat;

    /**
     * Reloads the list for the given form. The settings OK handler calls it so new options take
     * effect.
     */
    public static void refreshActivity(kitchenActivity activity, RecordForm e) {
        activity.refreshList(e);
    }

    /**
     * Assigns the shared flag and returns the value that was set.
     */
    public static boolean setPrinting(boolean printing) {
        return kitchenActivity.printing = printing;
    }

    /**
     * Does the same refreshList call as refreshActivity. It is used by the deferred reload in
     * printKitchenOrders.
     */
    public static void refreshActivityLater(kitchenActivity a, RecordForm e) {
        a.refreshList(e);
    }

    /**
     * Static entry used by the print callback. It reruns the whole pass on the same groups, and
     * groups already marked "printed" are skipped.
     */
    public static void resumePrintingKitchenOrders(kitchenActivity a, RecordForm e, DataRows dataTablePrintGroupBy, String printerId, Boolean forPrinting) {
        a.printKitchenOrders(e, dataTablePrintGroupBy, printerId, forPrinting);
    }
}
