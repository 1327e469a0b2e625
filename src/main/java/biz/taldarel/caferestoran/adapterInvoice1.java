/*
 * Invoice card with fixed date, id and amount header columns and a body assembled from the
 * bodyFields list, which subclasses replace.
 */
package biz.taldarel.caferestoran;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.entity.view.FieldDef;
import app.entity.view.HeaderTextAdapter;
import app.entity.view.RecordForm;

/**
 * Invoice card: the header shows date, invoice id and amount, and the body lists bodyFields that
 * have a value as "label: value" lines.
 */
public class adapterInvoice1 extends HeaderTextAdapter {
    public String[] bodyFields = new String[]{"tax", "customer", "phone1", "address", "extraInf"};

    public adapterInvoice1(Context context, RecordForm e) {
        super(context, e);
    }

    @Override
    public String getBodyText(int position) {
        StringBuilder sb = new StringBuilder();
        for (String field : bodyFields) {
            String value = getData().cellValue(position, field);
            // Empty cells are skipped entirely, so no blank line or lone label appears.
            if (value.equals("")) continue;
            // A newline goes before every line but the first: tax 1.50 and phone1 555 with an
            // empty customer give two lines, the tax label with 1.50 and the phone label with 555.
            if (sb.length() > 0) sb.append("\n");
            // Without an entity or a matching field, the value is shown with no label.
            FieldDef fi = getEntity() == null ? null : getEntity().findField(field);
            if (fi != null) sb.append(fi.getLabel()).append(": ");
            sb.append(value);
        }
        return sb.toString();
    }

    @Override
    public void setColsForHeader(RecordForm entity) {
        List<FieldDef> cols = new ArrayList<>();
        cols.add(entity.findField("oDate"));
        cols.add(entity.findField("invoiceId"));
        cols.add(entity.findField("amount"));
        setCols(cols);
    }
}
