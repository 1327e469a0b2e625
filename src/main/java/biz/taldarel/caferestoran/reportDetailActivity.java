/*
 * Shows the child rows of one row of an already loaded report in a ColorTheme view. The report
 * request is named by the "entityName" extra and the row by the "position" extra; nothing is
 * fetched here.
 */
package biz.taldarel.caferestoran;

import android.os.Bundle;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

import app.menu.BaseActivity;

import app.entity.view.ChildRows;
import app.entity.view.RecordForm;
import app.entity.view.ColorTheme;
import app.entity.view.DataRows;

public class reportDetailActivity extends BaseActivity {

  public CoordinatorLayout rootLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {


      super.onCreate(savedInstanceState);

      enableHomeButton();
      rootLayout = AppUtils.createCoordinatorLayout(this);

      ColorTheme c = new ColorTheme(this);
      rootLayout.addView(c);
      c.setExpand(4);

      try {

          RecordForm category = ServerSync.findRequest(getIntent().getStringExtra("entityName"));
          setTitle(category.getState().getString(category.getExtra("titleField"), ""));
          DataRows categories = category.resolveResult();
          // Without a "position" extra, the first row (index 0) is used.
          ChildRows products = categories.rowFor(categories.rowAt(getIntent().getIntExtra("position", 0)));
          c.loadChildren(products.getParent(), category.getFields(), products.getItems());
          setContentView(rootLayout);
      } catch (Exception e) {

          // Any failure, such as an unknown request name, shows a toast with the exception
          // message, and the content view is never set.
          Toast.makeText(this, getString(2131755565) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
      }
  }


}
