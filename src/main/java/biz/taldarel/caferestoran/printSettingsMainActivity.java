/*
 * Shows one locked button per print profile (payment, kitchen, bar and three more kitchens) plus a
 * button for the printer list. Each profile button opens printSettingsActivity with its own
 * caption and a fixed record id from "1" to "6", using request code 2. When that activity returns
 * RESULT_OK, the buttons are rebuilt so the captions show any new labels, and the main menu items
 * are added again. onCreate builds the buttons at once if "cafPrintList" is already in the data
 * store; otherwise it reloads that list first.
 */
package biz.taldarel.caferestoran;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

import app.menu.BaseActivity;
import app.menu.MenuConfig;
import app.menu.PrinterSettings;

import app.entity.view.RecordForm;
import app.entity.view.LabelView;
import app.entity.view.FormBuilder;
import app.entity.view.FieldDef;

public class printSettingsMainActivity extends BaseActivity {

  /**
   * Request code 2 is what onActivityResult matches, so the two must change together. The title
   * passed here becomes the first part of the settings screen's title.
   */
  public static void startPrintSettings(biz.taldarel.lib.BaseActivity a, String title, String rid) {

      Intent i = new Intent(a, printSettingsActivity.class);

      i.putExtra("entityName", "cafPrint");
      i.putExtra("title", title);
      i.putExtra("rid", rid);

      a.startActivityForResult(i, 2);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Other request codes fall through to the base class.
    if (requestCode == 2) {
      // A cancelled edit leaves the buttons and their captions as they were.
      if (resultCode == RESULT_OK) {

        buildPrintButtons();
        MenuConfig.addMainMenuItems(this);
      }

    } else {

      super.onActivityResult(requestCode, resultCode, data);
    }
  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton();

        setTitle(getString(R.string.print_settings));

      // A cached list skips the reload and builds the buttons straight away.
      if (ServerSync.getDataStore().find("cafPrintList") != null) {
          buildPrintButtons();
          return;
      }

      // When trySync returns true, no buttons are built.
      if (ServerSync.trySync(this)) {
        return;
      }

      ServerSync.findRequest("cafPrintList").reload();

      ServerSync ds = new ServerSync();
      ds.runRequests(this, new ServerSync.SyncCallback() {
        @Override
        public void onComplete() {

          // On error no buttons are built.
          if (!ServerSync.getHasError()) {
            buildPrintButtons();
          }
        }
      });
    }

  /**
   * Expects the field's container to hold a LabelView as its first child; any other view type
   * throws a ClassCastException.
   */
  public final LabelView findPrintButton(FormBuilder formView, String key) {
    return (LabelView) formView.findItem(key).container.getChildAt(0);
  }

  public final void buildPrintButtons() {
    // Converting 80 sp means the minimum width follows the user's font scale, as the text does.
    int minWidth = AppUtils.spToPx(this, 80);

    // Captions for profiles "2" to "6" come from getAckText with the same ids the click handlers
    // pass to startPrintSettings, so a saved label shows on its own button. Payment and printers
    // use fixed strings.
    RecordForm entity = new RecordForm("cafPrint").
      addSingleSelectField(new FieldDef("payment").
        setCaption(getString(R.string.payment)).
        setLocked(true).setMinWidth(minWidth).setViewType("dButtonView")).
      addSingleSelectField(new FieldDef("kitchen").
        setCaption(PrinterSettings.getAckText(this, "2")).
        setLocked(true).setMinWidth(minWidth).setViewType("dButtonView")).
      addSingleSelectField(new FieldDef("bar").
        setCaption(PrinterSettings.getAckText(this, "3")).
        setLocked(true).setMinWidth(minWidth).setViewType("dButtonView")).
      addSingleSelectField(new FieldDef("kitchen3").
        setCaption(PrinterSettings.getAckText(this, "4")).
        setLocked(true).setMinWidth(minWidth).setViewType("dButtonView")).
      addSingleSelectField(new FieldDef("kitchen4").
        setCaption(PrinterSettings.getAckText(this, "5")).
        setLocked(true).setMinWidth(minWidth).setViewType("dButtonView")).
      addSingleSelectField(new FieldDef("kitchen5").
        setCaption(PrinterSettings.getAckText(this, "6")).
        setLocked(true).setMinWidth(minWidth).setViewType("dButtonView")).
      addSingleSelectField(new FieldDef("btPrinters").
        setCaption(getString(R.string.printers)).
        setLocked(true).setMinWidth(minWidth).setViewType("dButtonView"));

    FormBuilder formView = buildFieldViews(entity.getColumns());
    formView.getTableLayout().setPadding(0, AppUtils.dpToPx(this, 20), 0, 0);
    formView.getTableLayout().setBackgroundColor(0xffffffff);
    formView.getScrollView().setBackgroundColor(0xffffffff);
    // setContentView replaces the previous form, so rebuilding after a result swaps in new buttons
    // rather than adding to the old ones.
    setContentView(formView.getScrollView());
    // Each listener reads its button's current text when clicked and passes it as the settings
    // screen title.
    final LabelView paymentLabel = findPrintButton(formView, "payment");

    paymentLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startPrintSettings(printSettingsMainActivity.this, paymentLabel.getText(), "1");
      }
    });

    final LabelView kitchenLabel = findPrintButton(formView, "kitchen");

    kitchenLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startPrintSettings(printSettingsMainActivity.this, kitchenLabel.getText(), "2");
      }
    });

    final LabelView barLabel = findPrintButton(formView, "bar");

    barLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startPrintSettings(printSettingsMainActivity.this, barLabel.getText(), "3");
      }
    });

    final LabelView kitchen3Label = findPrintButton(formView, "kitchen3");

    kitchen3Label.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startPrintSettings(printSettingsMainActivity.this, kitchen3Label.getText(), "4");
      }
    });

    final LabelView kitchen4Label = findPrintButton(formView, "kitchen4");

    kitchen4Label.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startPrintSettings(printSettingsMainActivity.this, kitchen4Label.getText(), "5");
      }
    });

    final LabelView kitchen5Label = findPrintButton(formView, "kitchen5");

    kitchen5Label.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startPrintSettings(printSettingsMainActivity.this, kitchen5Label.getText(), "6");
      }
    });

    // This button opens a list rather than a profile, so it passes no record id and waits for no
    // result.
    LabelView btPrintersLabel = findPrintButton(formView, "btPrinters");
    btPrintersLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        printSettingsActivity.openPrinterList(printSettingsMainActivity.this);
      }
    });
  }
}
