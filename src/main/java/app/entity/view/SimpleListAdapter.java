/*
 * Shows each row either as a table row of the set columns, plus a contact icon when any contact is
 * present, or, when there are no columns, as one padded text of the row's "ack" value. Any
 * exception while a view is built falls back to a plain RecordRow. Setting the columns resets the
 * cached flags and adds the ack column when a phone field is present.
 */
package app.entity.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import biz.taldarel.lib.AppUtils;

public class SimpleListAdapter extends DataTableAdapter {

    /**
     * custom data adapter per ListView
     * @param context context
     */
    public SimpleListAdapter(Context context, String entity) {
        super(context, entity);
    }

    public SimpleListAdapter(Context context, RecordForm form) {
        super(context, form);
    }

    /**
     * Field initializers run after the superclass constructor returns, so getContext can be called
     * here; the value is 15dp around the text-only layout.
     */
    public int padding = AppUtils.dpToPx(this.getContext(), 15);

    public View getView(int position, View v, ViewGroup parent) {

        try {

            if ((this.getCols() != null) && (this.getCols().size() > 0)) {
                TableRowView table;

                Bundle data = this.getData().rowAt(position);
                List<FieldDef> cols = this.getCols();

                table = TableRowView.createOrReuse(this.getContext(), data, cols, v);

                //remove old cols
                while (table.getRow().getChildCount() > this.getCols().size()) {
                    table.getRow().removeViewAt(table.getRow().getChildCount() - 1);
                }

                //add tel icon col
                if (this.hasAnyContact()) {
                    table.getRow().addView(createRowPersonIcon(position, true));
                }

                return table;
            } else {

                LinearLayout l;
                TextView txt;

                if (v == null) {
                    l = new LinearLayout(this.getContext());
                    l.setOrientation(LinearLayout.VERTICAL);

                    txt = new TextView(this.getContext());
                    txt.setPadding(padding, padding, padding, padding);
                    txt.setTextSize(15);
                    txt.setTextColor(Color.BLACK);
                    l.addView(txt);
                } else {
                    l = (LinearLayout) v;
                    // The text-only branch treats a reused view as the LinearLayout built above,
                    // with the text at index 0.
                    txt = (TextView) l.getChildAt(0);
                }

                txt.setText(this.getData().rowAt(position).getString("ack", ""));

                return l;
            }

        // in case of data anomaly
        } catch (Exception e) {
            return new RecordRow(this.getContext(), this.getData().rowAt(position), this.getCols());
        }
    }

    @Override
    public DataTableAdapter setCols(List cols) {
        super.setCols(cols);

        // The flags are reset first so that the phone-field check below runs against the columns
        // just set.
        this.resetCachedFlags();

        //add ACK if in cols list
        if (this.hasPhoneField()) this.ensureAckColumn();

        return this;
    }
}
