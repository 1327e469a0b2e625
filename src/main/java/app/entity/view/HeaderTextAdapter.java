/*
 * Draws each row as a header, built from the columns the subclass chooses, on a colored
 * background, followed by a body text that the subclass supplies for each position. Subclasses
 * implement setColsForHeader, which runs inside the constructor, and getBodyText.
 */
package app.entity.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import biz.taldarel.lib.AppUtils;

public abstract class HeaderTextAdapter extends DataTableAdapter {
    public int headerBackgroundColor = AppUtils.primaryDarkColor;
    public boolean textColorWhite = true;
    public int bodyPadding;

    public HeaderTextAdapter(Context context, RecordForm form) {
        super(context, form);
        // setColsForHeader runs before bodyPadding is set, so bodyPadding is still 0 during that
        // call.
        this.setColsForHeader(form);
        this.bodyPadding = AppUtils.dpToPx(this.getContext(), 7);
    }

    public abstract void setColsForHeader(RecordForm form);

    public View getView(int position, View v, ViewGroup parent) {
        Bundle data = this.getData().rowAt(position);
        List<FieldDef> cols = this.getCols();

        TableRowView table = TableRowView.createRow(this.getContext(), data, cols, v, this.textColorWhite);
        table.getRow().setBackgroundColor(this.headerBackgroundColor);

        TextView txtBody;

        // A reused view that already holds a TextView at index 1 keeps it and only gets new text;
        // otherwise a body view is created with no top padding so it sits right under the header.
        if (table.getChildCount() > 1 && table.getChildAt(1) instanceof TextView) {
            txtBody = (TextView) table.getChildAt(1);
        } else {
            txtBody = AppUtils.createTextView(this.getContext());
            txtBody.setPadding(bodyPadding,0,bodyPadding,bodyPadding);
            table.addView(txtBody);
        }

        txtBody.setText(this.getBodyText(position));

        return table;
    }

    public abstract String getBodyText(int position);

    public int getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(int headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public boolean isTextColorWhite() {
        return textColorWhite;
    }

    public void setTextColorWhite(boolean textColorWhite) {
        this.textColorWhite = textColorWhite;
    }
}
