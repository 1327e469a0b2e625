/*
 * Lists expenses with a header of date, expense type and amount, in that order, and a body of
 * payment and supplier details.
 */
package biz.taldarel.caferestoran;

import android.content.Context;

import app.entity.view.HeaderTextAdapter;
import app.entity.view.FieldDef;
import app.entity.view.RecordForm;

import java.util.ArrayList;
import java.util.List;

public class adapterExpenses extends HeaderTextAdapter {
    public adapterExpenses(Context context, RecordForm e) {
        super(context, e);

    }

    @Override
    public String getBodyText(int position) {
        // Joins the non-empty values of five fields in fixed order, one per line, each prefixed
        // with its label when the form defines that field. If all are empty the result is empty;
        // tax T and notes N alone give "<tax label>: T\n<notes label>: N".
        StringBuilder sb = new StringBuilder();
        String[] fields = new String[]{"paymentType", "tax", "belgeNo","supplier", "notes"};
        for (String field : fields) {
            String value = getData().getValue(position, field);
            if (!value.equals("")) {
                if(sb.length()>0) sb.append("\n");
                if (getEntity() != null) {
                    FieldDef fi = getEntity().findField(field);
                    if (fi != null) sb.append(fi.getLabel()).append(": ");
                }
                sb.append(value);
            }
        }

        return sb.toString();
    }

    @Override
    public void setColsForHeader(RecordForm entity) {
        List<FieldDef> cols = new ArrayList<>();
        FieldDef fi = entity.findField("idate");
        cols.add(fi);

        fi = entity.findField("expensesType");
        cols.add(fi);

        fi = entity.findField("amount");
        cols.add(fi);

        setCols(cols);
    }
}
