/*
 * Handles a click on an order line. It finds the line's product among the loaded menu item rows by
 * matching rid to the line's cafUrunler_rid. It then opens the ready descriptions view for that
 * product, with a listener that copies the line's own price, cost and notes back into the fields.
 */
package biz.taldarel.caferestoran;

import android.os.Bundle;
import android.view.View;

import app.entity.view.DataRows;
import app.entity.view.ReportFilter;

import java.util.List;

public class OrderDetailClickListener implements View.OnClickListener {
    public final orderDetailActivity activity;
    public final Bundle bundle;
    public final ReportFilter priceField;
    public final ReportFilter costField;
    public final ReportFilter notesField;

    @Override
    public void onClick(View v) {
        orderDetailActivity.focusOnNameFirst = true;

        DataRows columnRows = activity.menuItems.loadResult();
        if (columnRows == null)
            return;

        // With no loaded rows or no match, nothing is shown; with several matches, only the first
        // is used.
        List<Bundle> bundleList = columnRows.filterRowsEqual("rid", bundle.getString("cafUrunler_rid", ""));
        if (bundleList == null || bundleList.size() == 0)
            return;

        Bundle urunBundle = bundleList.get(0);

        activity.showReadyDescriptions(
                urunBundle,
                bundle,
                new OrderDetailFillListener(this)
        );
    }

    public OrderDetailClickListener(orderDetailActivity activity,
                                    Bundle bundle, ReportFilter priceField,
                                    ReportFilter costField, ReportFilter notesField) {
        this.activity = activity;
        this.bundle = bundle;
        this.priceField = priceField;
        this.costField = costField;
        this.notesField = notesField;
    }
}
