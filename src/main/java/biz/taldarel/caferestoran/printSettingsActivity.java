/*
 * Edits one print profile record, chosen by the "rid" extra, in a form built from the columns of
 * the shared "cafPrint" request. onCreate builds the form and calls loadPrintSettings. Once
 * ServerSync finishes that reload, the callback fills the form and stores the loaded label and print
 * type in printerName and printType. save writes the record and queues a "cafBtPrintersUpdate"
 * call that compares the current label and type with those stored values. It then reloads the
 * lists and finishes with a result. Print type "1" shows a cloud print warning, both on load and
 * when the user picks it.
 */
package biz.taldarel.caferestoran;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

import app.menu.MenuConfig;
import app.menu.BaseActivity;
import app.menu.PrinterSettings;

import app.entity.view.RecordForm;
import app.entity.view.FormBuilder;
import app.entity.view.ReportFilter;
import app.entity.view.RadioFormField;

public class printSettingsActivity extends BaseActivity {
  public MenuItem helpItem;

  public MenuItem saveItem;
  public FormBuilder formView;
  public RecordForm printEntity;

  /**
   * Print type as loaded, kept so save can tell whether the user changed it. It stays empty until
   * the first load completes.
   */
  public String printType = "";
  public String printerName = "";

  /**
   * Static so printSettingsMainActivity can open the printer list without an instance. A failure
   * to start the activity shows its message as a toast instead of propagating.
   */
  public static void openPrinterList(Activity a) {

    try {
      Intent i = new Intent(a, biz.taldarel.caferestoran.newListActivity.class);

      i.putExtra("entityName", "cafBtPrinters");
      a.startActivity(i);

    } catch (Exception e) {
      AppUtils.showToast(a, e.getMessage());
    }
  }

  public final void showCloudPrintWarning() {

    // The message is the localized notice with "Cloud print" on its own line after it.
    String msg = getString(R.string.this_option_will_be_removed) + "\nCloud print";
    AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(R.string.warning).
      setMessage(msg).
      setIcon(android.R.drawable.ic_dialog_alert).
      setPositiveButton(R.string.why, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog1, int which) {
          // Opens the same help topic as the help menu item.
          AppUtils.openUrl(printSettingsActivity.this, MenuConfig.getHelpTopicNine(printSettingsActivity.this));
        }
      }).
      setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog1, int which) {

        }
      });

    dialog.show();
  }

  public final void setupPrintForm() {

    // Row 0 is the first row returned by the reload that loadPrintSettings filtered by rid.
    printEntity.loadRecord(0);

    // Copies the stored "uploadLogo" value into the current value before reloadValues, so the form
    // shows what was saved.
    printEntity.setColumnValue("uploadLogo", printEntity.findColumn("uploadLogo").getSavedValue());
    formView.reloadValues();
    RadioFormField prType = (RadioFormField) formView.findItem("prType");

    // Lock the print type unless cloud print is already selected or the user id is 788
    if (!prType.getValue().equals("1") && !(ServerSync.getUserId().equals("788"))) {
      // Only the first child view of the radio field is disabled; the other options stay
      // selectable.
      prType.asCustomField().getChildAt(0).setEnabled(false);
    }

    AppUtils.hideKeyboard(this, 0);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    enableHomeButton();

    // The caption of the button that opened this screen comes first in the title.
    String title = getIntent().getStringExtra("title");
    setTitle(title + " - " + getString(R.string.print_settings));
    ViewGroup l = AppUtils.createCoordinatorLayout(this);

    // printEntity is the same shared request object that ServerSync reloads and saves, not a copy
    // made here.
    printEntity = ServerSync.findRequest("cafPrint");
    formView = buildFieldViews(printEntity.getColumns());
    l.addView(formView.getScrollView());
    setContentView(l);

    // Must run after formView exists, because its completion callback reads and fills the form.
    loadPrintSettings();

    // Fires on later changes to prType, so picking "1" shows the warning again.
    formView.findItem("prType").setOnChangeListener(new
                                                      ReportFilter.OnChangeListener() {
                                                        @Override
                                                        public void onChanged(ReportFilter filter) {

                                                          if (filter.getValue().equals("1")) {
                                                            showCloudPrintWarning();
                                                          }
                                                        }
                                                      });

  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    helpItem = menu.add("");
    helpItem.setIcon(R.drawable.ic_help_white);
    helpItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    saveItem = menu.add("");
    saveItem.setIcon(R.drawable.ic_save_white);
    saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item == saveItem) {
      save();

      return true;
    }

    if (item == helpItem) {

      AppUtils.openUrl(this, MenuConfig.getHelpTopicNine(this));

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  public final void loadPrintSettings() {

    // When trySync returns true, nothing is loaded and the form keeps its empty values.
    if (ServerSync.trySync(this)) {
      return;
    }

    // The rid filter is set only for this reload and cleared right after, so it does not stay on
    // the shared request.
    printEntity.setMultiColumnValue("rid", getIntent().getStringExtra("rid"));
    printEntity.reload();
    printEntity.setMultiColumnValue("rid", "");
    ServerSync ds = new ServerSync();
    ds.runRequests(this, new ServerSync.SyncCallback() {
      @Override
      public void onComplete() {

        // On error the form is left unfilled, and printerName and printType keep their previous
        // values.
        if (ServerSync.getHasError()) {
          return;
        }

        setupPrintForm();
        printerName = printEntity.getFieldValue("ack");

        if (printerName.trim().equals("")) {
          printerName = PrinterSettings.getPrinterLabel(printSettingsActivity.this, printEntity.getRecordId());
        }

        printType = formView.findItem("prType").getValue();

        if (printType.equals("1")) {
          showCloudPrintWarning();
        }
      }
    });
  }

  public void save() {

    if (ServerSync.trySync(this)) {
      return;
    }

    ServerSync.sendTbRequest();
    printEntity.save(this);
    // This local shadows the field: it holds the label entered now, while this.printerName holds
    // the loaded one.
    String printerName = printEntity.getFieldValue("ack");

    // trim makes a blank label such as "  " fall back to getPrinterLabel for this record id.
    if (printerName.trim().equals("")) {
      printerName = PrinterSettings.getPrinterLabel(this, printEntity.getRecordId());
    }

    // "1" when the print type was changed
    String pr = formView.findItem("prType").getValue().equals(printType) ? "0" : "1";

    // Example: if the loaded type was "2" and the form now shows "1", pr is "1"; if it is still
    // "2", pr is "0".
    ServerSync.createDeSimple("cafBtPrintersUpdate").addParam("@ack", printerName, "VarChar")
      .addParam("@nam", this.printerName, "VarChar")
      .addParam("@rid", printEntity.getRecordId(), "Int")
      .addParam("@pr", pr, "Int");

    ServerSync.sendTermCheck();

    // Reloading the list lets printSettingsMainActivity build its captions from fresh data when
    // the result arrives.
    ServerSync.findRequest("cafPrintList").reload();
    printEntity.reload();

    ServerSync s = new ServerSync();
    s.runRequests(this, new ServerSync.SyncCallback() {
      @Override
      public void onComplete() {
        if (!ServerSync.getHasError()) {
          // Cached "menu", "orPrint" and "orShare" entries are dropped only after a successful
          // save, so later lookups do not read the old ones.
          ServerSync.getDataStore().remove("menu").remove("orPrint").remove("orShare");
          // If the requests fail, the activity stays open and no result is returned.
          printSettingsActivity.this.finishWithResult();
        }
      }
    });
  }

}
