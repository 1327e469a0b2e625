/*
 * Adds five columns found by field name on the record form — incoming, outgoing, sold, remaining
 * and price — to the grid report of adapterGridReport. When main.canInventoryTransactions is set,
 * the headers of the three movement columns become clickable and open the
 * "cafInventoryTransactions" list for that row's product, filtered by movement type. The price
 * cell is rewritten to show remaining and price as its header and their product as its value.
 */
package biz.taldarel.caferestoran;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import biz.taldarel.lib.AppUtils;

import app.entity.view.FieldDef;
import app.entity.view.RecordForm;

public class adapterProductsReport extends adapterGridReport {
    public adapterProductsReport(Context context, RecordForm recordForm) {
        super(context, recordForm);
        // Each findField result is added as returned, with no check.
        this.columns.add(recordForm.findField("incoming"));
        this.columns.add(recordForm.findField("outgoing"));
        this.columns.add(recordForm.findField("sold"));
        this.columns.add(recordForm.findField("remaining"));
        this.columns.add(recordForm.findField("price"));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onRenderRow(final FieldDef fieldDef, final Bundle bundle, TextView tvHeader, TextView tvValue, TableRow tableRow) {
        // The base rendering runs first, so the header and value changes below override it.
        super.onRenderRow(fieldDef, bundle, tvHeader, tvValue, tableRow);
        if (main.canInventoryTransactions) {
            final String type = fieldDef.getFieldName();

            // Only the three movement columns get a link; remaining and price stay plain.
            if (type.equals("incoming") || type.equals("outgoing") || type.equals("sold")) {
                AppUtils.setBackgroundRes(tvHeader, R.drawable.white_presset);
                tvHeader.setText(AppUtils.documentIcon + " " + fieldDef.getCaption());

                tvHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), newListActivity.class);
                        intent.putExtra("entityName", "cafInventoryTransactions");
                        intent.putExtra("resetFilters", "1");
                        intent.putExtra("a_start","");
                        // The product id comes from the row's "cafUrunler_rid", defaulting to "0".
                        intent.putExtra("a_cafUrunler_rid", bundle.getString("cafUrunler_rid", "0"));
                        // Incoming sends order id "0" with posNeg "1", outgoing sends "0" with
                        // "-1", and sold sends "1" with "-1". Outgoing and sold differ only in the
                        // order id value.
                        if (type.equals("incoming")) {
                            intent.putExtra("cafSiparisler_rid", "0");
                            intent.putExtra("posNeg", "1");
                        } else
                        if (type.equals("outgoing")) {
                            intent.putExtra("cafSiparisler_rid", "0");
                            intent.putExtra("posNeg", "-1");
                        } else {
                            intent.putExtra("cafSiparisler_rid", "1");
                            intent.putExtra("posNeg", "-1");
                        }

                        detailCustomerActivity.callIntent(getContext(), intent);
                    }
                });
            }
        }

        // Applies whether or not the permission flag is set. For example, remaining 3 and price
        // 2.5 give a header of 3 X 2.5 and a value of 7.5, before formatDecimal with -1 and true
        // is applied.
        if (fieldDef.getFieldName().equals("price")) {
            double quantity = AppUtils.parseNumber(bundle.getString("remaining"));
            double price = AppUtils.parseNumber(bundle.getString("price"));
            tvHeader.setText(AppUtils.formatDecimal(quantity,-1,true) + " X " + AppUtils.formatDecimal(price,-1, true));
            tvValue.setText(AppUtils.formatDecimal((quantity * price),-1, true));
        }
    }
}
