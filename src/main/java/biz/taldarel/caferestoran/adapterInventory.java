/*
 * Header-and-body card for inventory rows: three header columns taken from the form, and the notes
 * cell as body text.
 */
package biz.taldarel.caferestoran;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.entity.view.FieldDef;
import app.entity.view.HeaderTextAdapter;
import app.entity.view.RecordForm;

/**
 * Inventory entry card: the header shows date, product and quantity, and the body the notes.
 */
public class adapterInventory extends HeaderTextAdapter {

    public adapterInventory(Context context, RecordForm e) {
        super(context, e);
    }

    @Override
    public String getBodyText(int position) {
        // The row's notes cell becomes the whole body.
        return getData().cellValue(position, "notes");
    }

    @Override
    public void setColsForHeader(RecordForm entity) {
        List<FieldDef> cols = new ArrayList<>();
        // The header order is date, product, quantity, each looked up by field name on the form
        // passed in.
        cols.add(entity.findField("idate"));
        cols.add(entity.findField("product"));
        cols.add(entity.findField("quantity"));
        setCols(cols);
    }
}
