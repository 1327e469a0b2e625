/*
 * Product detail screen whose barcode field can be filled from a scanner. setBaseEntityByName
 * wires the barcode field's action button to start a scan, and onActivityResult writes the scanned
 * contents back into that field.
 */
package biz.taldarel.caferestoran;

import android.content.Intent;
import android.view.View;

import biz.taldarel.lib.dDetailActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.entity.view.FieldDef;

public class detailProductsActivity extends dDetailActivity
{
    public FieldDef barcodeField = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // request code of the barcode scanner
        if(requestCode == 49374) {
            // A cancelled scan, an unwired field or a null parse result leaves the current value
            // unchanged.
            if(resultCode == RESULT_OK && barcodeField != null) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                if(result != null)
                    barcodeField.getParent().setValue(result.getContents());
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean setBaseEntityByName(String entityName) {
        if(super.setBaseEntityByName(entityName)) {
            // Setting miType to its own value fires its change notification, so whatever reacts to
            // the type runs for the loaded record. The entity is expected to have both miType and
            // barcode columns.
            FieldDef typeField = getBaseEntity().findColumn("miType");
            typeField.setValueAndNotify(typeField.getCurrentValue());

            barcodeField = getBaseEntity().findColumn("barcode");
            barcodeField.getParent().label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderDetailActivity.startBarcodeScan(detailProductsActivity.this);
                }
            });
            return true;
        }
        return false;
    }
}
