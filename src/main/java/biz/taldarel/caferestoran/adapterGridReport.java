/*
 * Renders each data row as a card built from scratch: a bold title from ackField, an optional
 * icon, then a two-column table whose rows subclasses shape by filling columns and overriding
 * onRenderRow or imgClick.
 */
package biz.taldarel.caferestoran;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.entity.view.ColorTheme;
import app.entity.view.DataTableAdapter;
import app.entity.view.FieldDef;
import app.entity.view.RecordForm;

import biz.taldarel.lib.AppUtils;

/**
 * Grid report card: the ack field's value as title (with an icon calling imgClick when imgRes is
 * set), then one caption/value row per entry of columns, which subclasses fill.
 */
public class adapterGridReport extends DataTableAdapter {
    /**
     * Filled by subclasses; a null entry is skipped when rendering.
     */
    public List<FieldDef> columns = new ArrayList<>();
    public String ackField = "ack";
    /**
     * 0 means no title icon; any other value is a drawable id shown beside the title.
     */
    public int imgRes = 0;

    public adapterGridReport(Context context, RecordForm e) {
        super(context, e);
    }

    public void setAckField(String ackField) {
        this.ackField = ackField;
    }

    public String getAckField() {
        return ackField;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    /**
     * Does nothing here; a subclass overrides it to act on the clicked row.
     */
    public void imgClick(Bundle a) {
    }

    /**
     * Fills one column's caption (lbl) and value (val) cells; subclasses restyle or link them.
     */
    public void onRenderRow(FieldDef fi, Bundle a, TextView lbl, TextView val, TableRow tableRow) {
        lbl.setText(fi.getLabel());
        val.setText(AppUtils.getFieldValue(fi, a));
        val.setGravity(Gravity.END);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: every call builds a new card for the row's bundle.
        final Bundle a = getData().rowAt(position);
        LinearLayout card = AppUtils.createVerticalLayout(getContext());
        LinearLayout titleRow = AppUtils.createHorizontalLayout(getContext());
        card.addView(titleRow);
        TextView title = ColorTheme.createTextView(getContext());
        title.setTypeface(null, Typeface.BOLD);
        // A row without the ackField key shows an empty title.
        title.setText(a.getString(ackField, ""));
        ColorTheme.setViewWeight(title);
        titleRow.addView(title);
        if (imgRes != 0) {
            ImageView img = ColorTheme.createImageView(getContext(), R.drawable.white_presset);
            img.setImageResource(imgRes);
            // The lambda captures this row's bundle, so a click reports the row the card was built
            // for.
            img.setOnClickListener(v -> imgClick(a));
            titleRow.addView(img);
        }
        TableLayout table = AppUtils.createTableLayout(getContext(), true);
        // Column 1 holds the values, so stretching it lets them fill the remaining width and sit
        // at the right with their END gravity.
        table.setColumnStretchable(1, true);
        card.addView(table);
        for (FieldDef fi : columns) {
            if (fi == null) continue;
            TableRow row = new TableRow(getContext());
            TextView lbl = ColorTheme.createTextView(getContext());
            TextView val = ColorTheme.createTextView(getContext());
            row.addView(lbl);
            row.addView(val);
            table.addView(row);
            // Called after the row is attached to the table, so an override can restyle or add to
            // the live row.
            onRenderRow(fi, a, lbl, val, row);
        }
        return card;
    }
}
