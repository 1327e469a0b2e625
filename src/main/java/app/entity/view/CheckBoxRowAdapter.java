/*
 * Keeps a per-row check state as a "check" string in each row Bundle, "1" when checked and null
 * when not, and draws each row as a checkbox followed by the row's columns. Both the checkbox and
 * the whole row write that state back into the Bundle. getCheckedIds, selectIds, toggleAllChecks
 * and clearChecks read or rewrite it across all rows. The form-based constructor also adds a
 * "check" column to the row set if it lacks one.
 */
package app.entity.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.List;

import biz.taldarel.lib.AppUtils;

public class CheckBoxRowAdapter extends RecordListAdapter {
    public boolean selectable = false;

    public CheckBoxRowAdapter(Context context, String entity) {
        super(context, entity);
    }

    public CheckBoxRowAdapter(Context context, RecordForm form) {
        super(context, form);
        // Only the form-based constructor ensures the "check" column; the entity-based one leaves
        // the columns as they are.
        ensureCheckColumn();
    }

    /**
     * Joins the "rid" of every checked row with commas in row order, e.g. rows 4 and 9 checked
     * gives "4,9"; with no rows, or none checked, the result is an empty string.
     */
    public String getCheckedIds() {
        StringBuilder ids = new StringBuilder();

        DataRows rows = this.getDataRows();
        if (rows == null || rows.getRows() == null) {
            return ids.toString();
        }

        for (Bundle row : rows.getRows()) {
            if (row.getString("check") != null) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(row.getString("rid"));
            }
        }

        return ids.toString();
    }

    public void toggleAllChecks() {
        DataRows rows = this.getDataRows();
        if (rows == null || rows.getRows() == null) {
            return;
        }

        for (Bundle row : rows.getRows()) {
            // Each row is flipped on its own, so a mix of checked and unchecked rows stays mixed
            // but inverted rather than all set to one state.
            row.putString("check", row.getString("check", null) == null ? "1" : null);
        }
    }

    public void selectIds(String ids) {
        // Checks are cleared first, so a null or empty id list leaves every row unchecked.
        this.clearChecks();
        if (ids == null || ids.length() == 0) {
            return;
        }

        DataRows rows = this.getDataRows();
        if (rows == null || rows.getRows() == null) {
            return;
        }

        // Wrapping in commas lets each id match only as a whole token: for "3,12" the search text
        // is ",3,12,", and a row with rid 1 looks for ",1," and does not match.
        ids = "," + ids  + ",";

        for (Bundle row : rows.getRows()) {
            if (ids.contains("," + row.getString("rid") + ",")) {
                row.putString("check", "1");
            }
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LinearLayout row;

        if (v == null) {
            row = new LinearLayout(this.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int p = AppUtils.dpToPx(this.getContext(), 3);
            row.setPadding(p, p, 0, p);
        } else {
            row = (LinearLayout) v;
            // A recycled row is emptied and rebuilt, so no child views from its previous position
            // remain.
            row.removeAllViews();
        }

        Bundle data = this.getData().rowAt(position);
        List<FieldDef> cols = this.getCols();

        this.bindRow(row, data, cols);

        return row;
    }

    public final void ensureCheckColumn() {
        DataRows rows = this.getDataRows();
        if (rows == null || rows.getColumns() == null) {
            return;
        }

        if (!rows.getColumns().contains("check")) {
            rows.addColumnName("check");
        }
    }

    public final void bindRow(LinearLayout row, final Bundle data, List cols) {
        if (data == null) {
            return;
        }

        final CheckBox check = AppUtils.createCheckBox(this.getContext());
        AppUtils.setWidth(check, LinearLayout.LayoutParams.WRAP_CONTENT);
        row.addView(check);
        check.setTag(data);

        check.setChecked(data.getString("check") != null);

        // With no columns, a single "ack" field is added to the caller's list itself, so later
        // calls see that list as non-empty.
        if (cols.size() == 0) {
            cols.add(new FieldDef("ack"));
        }

        if (!this.isSelectable()) {
            row.addView(new RecordRow(this.getContext(), data, cols));
        } else {
            TableRowView table = new TableRowView(this.getContext(), data, cols);
            AppUtils.setWidth(table, LinearLayout.LayoutParams.MATCH_PARENT);
            row.addView(table);
        }

        //on checkbox click
        check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean selected = check.isChecked();
                // Storing null rather than removing the key is what the other methods test for
                // when they look for unchecked rows.
                data.putString("check", selected ? "1" : null);
            }
        });

        //on item row click
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The box is flipped before the click is forwarded because the checkbox listener
                // reads isChecked to decide what to store; in the other order it would store the
                // old state.
                check.setChecked(!check.isChecked());
                check.callOnClick();
            }
        });

    }

    public void clearChecks() {
        DataRows rows = this.getDataRows();
        if (rows == null || rows.getRows() == null) {
            return;
        }

        for (Bundle row : rows.getRows()) {
            row.putString("check", null);
        }
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
