/*
 * Renders one data row as a single TableRow of text cells, one cell per visible FieldDef,
 * filled from a Bundle. createRow first tries reuseRow, which rewrites the cells of a recycled
 * TableRowView in place, and builds a new view only when that fails. All styling goes through
 * assignCell, so new and reused rows look alike.
 */
package app.entity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import biz.taldarel.lib.AppUtils;

public class TableRowView extends LinearLayout {

    public TableRow row;

    /**
     * Creates new or reuses the view
     * @param context - context
     * @param result - datarow with values
     * @param cols - visible columns
     * @param convertView - can be used to reuse the view
     * @return new or reused view bound to a result
     */
    public static TableRowView createOrReuse(Context context, Bundle result, List cols, View convertView) {
        return createRow(context, result, cols, convertView, false);
    }

    public static TableRowView create(Context context, Bundle result, List cols, View convertView) { return createOrReuse(context, result, cols, convertView); }

    /**
     * inverseColor makes the cell text white.
     */
    public static TableRowView createRow(Context context, Bundle result, List cols, View convertView, boolean inverseColor) {
        TableRowView view = reuseRow(context, result, cols, convertView, inverseColor);
        if (view == null) {
            view = new TableRowView(context, result, cols, inverseColor);
        }
        return view;
    }

    public TableRowView(Context context, Bundle result, List cols) {
        this(context, result, cols, false);
    }

    public TableRowView(Context context, Bundle result, List cols, boolean inverseColor) {
        super(context);
        setOrientation(VERTICAL);

        int padding = AppUtils.dpToPx(getContext(), 3);
        int vPadding = AppUtils.dpToPx(getContext(), 5);
        // Padding is 3dp at the sides and 5dp at the top and bottom.
        setPadding(padding, vPadding, padding, vPadding);
        TableLayout centered = AppUtils.createTableLayout(getContext(), true);
        addView(centered);

        row = new TableRow(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        centered.addView(row);
        // A null result gives a row with no cells.
        if (result != null) {
            for (Object o : cols) {
                FieldDef c = (FieldDef) o;
                TextView cellView = ColorTheme.createTextView(getContext());
                assignCell(cellView, result, c, inverseColor);
                row.addView(cellView);
            }
        }
    }

    public static TableRowView reuseRow(Context context, Bundle result, List cols, View convertView, boolean inverseColor) {
        try {
            // Reuse needs a TableRowView with at least as many cells as columns; a recycled 4-cell
            // row can serve 4 or fewer columns, but a 3-cell row is rebuilt for 4 columns.
            if (convertView instanceof TableRowView && result != null) {
                TableRowView view = (TableRowView) convertView;
                TableRow row = view.getRow();
                if (row.getChildCount() >= cols.size()) {
                    for (int cnt = 0; cnt < cols.size(); cnt++) {
                        assignCell((TextView) row.getChildAt(cnt), result, (FieldDef) cols.get(cnt), inverseColor);
                    }
                    return view;
                }
            }
        } catch (Exception ignore) { }
        return null;
    }

    public static void assignCell(TextView cellView, Bundle result, FieldDef col, boolean inverseColor) {
        cellView.setText(AppUtils.getFieldValue(col, result));
        cellView.setGravity(col.getGravity());
        // White is set only for inverse rows; otherwise the cell keeps its current color.
        if (inverseColor) {
            cellView.setTextColor(Color.WHITE);
        }
        // Multiline fields get a layout weight so they stretch; otherwise a positive minimum width
        // fixes the width, and 0 leaves the default.
        if (col.isMultiline()) {
            ColorTheme.setViewWeight(cellView);
        } else if (col.getMinWidth() > 0) {
            AppUtils.setWidth(cellView, col.getMinWidth());
        }
        if (col.isFocusable()) {
            cellView.setTypeface(null, Typeface.BOLD);
        }
    }

    public TableRow getRow() {
        return row;
    }

}
