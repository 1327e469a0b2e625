/*
 * Builds a scrollable form by adding one ReportFilter item at a time to a TableLayout inside a
 * ScrollView. Each item is appended to items and its field key to fieldNames in the same step, so
 * one index finds both, and findItem returns items by key. Items without their own container
 * become table rows with a caption cell and an input cell, while items with a container add it
 * whole. applyDefaults loads the fields' saved values into the items, and reloadValues (also
 * reached through build) writes the current values back after all items are added.
 */
package app.entity.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.taldarel.lib.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FormBuilder {
    public final TableLayout tableLayout;
    public Context context;
    /**
     * Kept parallel to items: entry i is the key of item i.
     */
    public List fieldNames;
    public List items;
    /**
     * The row that the last non-nullable item created; nullable items add their input to it
     * instead of starting a new row.
     */
    public TableRow currentRow;
    public int horizontalPadding;
    public int verticalPadding;
    public final ScrollView scrollView;

    public FormBuilder(Context context) {
        this.fieldNames = new ArrayList();
        this.items = new ArrayList();
        this.currentRow = null;
        this.context = context;
        this.tableLayout = AppUtils.createDefaultTableLayout(context);
        this.scrollView = AppUtils.createScrollView(context);
        this.scrollView.addView(this.tableLayout);
        // Paddings are turned into pixels once here and reused for every caption cell.
        this.horizontalPadding = AppUtils.dpToPx(context, 8);
        this.verticalPadding = AppUtils.dpToPx(context, 15);
    }

    /**
     * Only when withoutMargin is false is a 1dp top margin added above the row.
     */
    public static TableRow buildRow(Context context, boolean withoutMargin) {
        TableRow tableRow = new TableRow(context);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(-1, -1);
        if (!withoutMargin) {
            layoutParams.setMargins(0, AppUtils.dpToPx(context, 1), 0, 0);
        }
        tableRow.setLayoutParams(layoutParams);
        tableRow.setBackgroundColor(-1);
        tableRow.setGravity(16);
        return tableRow;
    }

    public static TableRow.LayoutParams createCellParams() {
        return new TableRow.LayoutParams(-2, -2);
    }

    /**
     * Rows made here have no top margin.
     */
    public static TableRow newRow(Context context) {
        return buildRow(context, true);
    }

    /**
     * The item is registered in both lists and linked to its field before any view work, so
     * findItem can see it even when its view type is "None".
     */
    public void addItem(final ReportFilter reportFilter) {
        this.items.add(reportFilter);
        this.fieldNames.add(reportFilter.field.getKey());
        reportFilter.field.setParent(reportFilter);
        // View type "None" stops here, so no view is added and setReadOnly below is never called.
        if (reportFilter.field.getViewType().equals("None")) {
            return;
        }
        TextView textView;
        // Items without their own container get a label cell and an input cell in a table row
        if (reportFilter.container == null) {
            // A non-nullable field starts a new row with its caption at cell 0. A nullable field
            // reuses the current row, making one without a caption if none exists yet.
            if (!reportFilter.field.isNullable()) {
                this.currentRow = newRow(this.context);
                this.tableLayout.addView(this.currentRow);
                reportFilter.row = this.currentRow;
                TextView labelView = AppUtils.createTextView(this.context);
                reportFilter.label = labelView;
                if (reportFilter instanceof NumberField) {
                    // Tapping the phone caption with an empty input only focuses the input.
                    // Otherwise it shows contact actions for the typed value, named by the "ack"
                    // item or by "" if there is none.
                    labelView.setText(AppUtils.phoneIcon + " " + reportFilter.field.getCaption());
                    labelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (reportFilter.getInput().getText().toString().trim().equals("")) {
                                reportFilter.getInput().requestFocus();
                                return;
                            }
                            String str;
                            ReportFilter nameItem = FormBuilder.this.findItem("ack");
                            if (nameItem != null) {
                                str = nameItem.getValue();
                            } else {
                                str = "";
                            }
                            DataTableAdapter.showContactActions(FormBuilder.this.getContext(), str, reportFilter.getInput().getText().toString(), "");
                        }
                    });
                } else if (reportFilter instanceof EmailInputField) {
                    // Tapping the envelope caption with an empty input focuses it; otherwise it
                    // starts an email to the typed address.
                    labelView.setText(AppUtils.envelopeIcon + " " + reportFilter.field.getCaption());
                    labelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (reportFilter.getInput().getText().toString().trim().equals("")) {
                                reportFilter.getInput().requestFocus();
                                return;
                            }
                            AppUtils.sendEmail(FormBuilder.this.getContext(), reportFilter.getInput().getText().toString(), "", "");
                        }
                    });
                } else {
                    labelView.setText(reportFilter.field.getCaption());
                }
                // Left padding is the horizontal value and the top, right and bottom paddings are
                // the vertical value.
                labelView.setPadding(this.horizontalPadding, this.verticalPadding, this.verticalPadding, this.verticalPadding);
                labelView.setLayoutParams(createCellParams());
                this.currentRow.addView(labelView, 0);
            } else if (this.currentRow == null) {
                this.currentRow = newRow(this.context);
                this.tableLayout.addView(this.currentRow);
            }
            TableRow.LayoutParams cellParams = createCellParams();
            reportFilter.row = this.currentRow;
            // Falls back to inputView when there is no mainView; only that fallback is styled
            // here.
            View primaryView = reportFilter.mainView;
            if (primaryView == null) {
                primaryView = reportFilter.inputView;
                applyFieldStyle(reportFilter);
            }
            primaryView.setLayoutParams(cellParams);
            // A set minimum width is used as both the minimum and the width. Otherwise the minimum
            // is 90sp and the width is left alone.
            if (reportFilter.field.getMinWidth() > 0) {
                applyMinWidth(primaryView, reportFilter.field.getMinWidth());
                AppUtils.setWidth(primaryView, reportFilter.field.getMinWidth());
            } else {
                applyMinWidth(primaryView, AppUtils.spToPx(this.context, 90));
            }
            if (reportFilter.field.getWeight() > 0) {
                AppUtils.setRowSpan(primaryView, reportFilter.field.getWeight());
            }
            // Inserts at index min(1, childCount). A captioned row with 1 child puts the input at
            // 1, after the caption. A new uncaptioned row puts it at 0. A row that already has 2
            // or more children also gets it at 1, so the newest input sits just after the first
            // cell.
            this.currentRow.addView(primaryView, Math.min(1, this.currentRow.getChildCount()));
        } else if (reportFilter.label == null || reportFilter.field == null) {
            if (reportFilter instanceof PhotoRow) {
                PhotoRow photoRow = (PhotoRow) reportFilter;
                photoRow.getLabel().setLabelText(reportFilter.field.getCaption());
                if (reportFilter.field.getMinWidth() > 0) {
                    applyMinWidth(photoRow.getLabel(), reportFilter.field.getMinWidth());
                    AppUtils.setWidth(photoRow.getLabel(), reportFilter.field.getMinWidth());
                }
            } else if (reportFilter instanceof CheckBoxItem) {
                ((CheckBox) reportFilter.inputView).setText(reportFilter.field.getCaption());
            }
            this.tableLayout.addView(reportFilter.container);
            applyFieldStyle(reportFilter);
        } else {
            textView = reportFilter.label;
            textView.setText(reportFilter.field.getCaption());
            // Runs only when the hint is non-empty and the item is a LinkRowView; the hint is then
            // used as the link URL.
            if (!(reportFilter.field.getHint().equals("") || !(reportFilter instanceof LinkRowView))) {
                ((LinkRowView) reportFilter).setLinkUrl(reportFilter.field.getHint());
            }
            this.tableLayout.addView(reportFilter.container);
            applyFieldStyle(reportFilter);
        }
        // The item is read-only exactly when the field is locked.
        reportFilter.setReadOnly(reportFilter.field.isLocked());
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * With duplicate keys, indexOf returns the first item added under that key.
     */
    public ReportFilter findItem(String str) {
        int indexOf = this.fieldNames.indexOf(str);
        if (indexOf == -1) {
            return null;
        }
        return (ReportFilter) this.items.get(indexOf);
    }

    /**
     * Pushes each field's stored default into its item, in the order the items were added.
     */
    public FormBuilder applyDefaults() {
        for (ReportFilter reportFilter : (List<ReportFilter>) this.items) {
            reportFilter.setValue(reportFilter.field.getSavedValue());
        }
        return this;
    }

    /**
     * Only editable items are styled. A non-empty description becomes the input hint, and for
     * non-Decimal types a positive maxLength caps the input length.
     */
    public void applyFieldStyle(ReportFilter reportFilter) {
        if (reportFilter.isEditable() && reportFilter.field != null) {
            if (!reportFilter.field.getDescription().equals("")) {
                reportFilter.getInput().setHint(reportFilter.field.getDescription());
            }
            if (reportFilter.field.getMaxLength() > 0 && !reportFilter.field.getType().equals("Decimal")) {
                AppUtils.setMaxLength(reportFilter.getInput(), reportFilter.field.getMaxLength());
            }
        }
    }

    /**
     * All current values are copied into the Bundle before any setValue call, so the second pass
     * writes back the values as they stood at the start, even if a setValue call changes other
     * fields. With duplicate keys, the value of the last one wins for all of them.
     */
    public FormBuilder reloadValues() {
        Bundle bundle = new Bundle();
        for (ReportFilter reportFilter : (List<ReportFilter>) this.items) {
            bundle.putString(reportFilter.field.getKey(), reportFilter.field.getCurrentValue());
        }
        for (ReportFilter reportFilter2 : (List<ReportFilter>) this.items) {
            reportFilter2.setValue(bundle.getString(reportFilter2.field.getKey(), ""));
        }
        return this;
    }

    /**
     * EditText is a TextView, so both branches set the same minimum; views that are not TextViews
     * are left unchanged.
     */
    public void applyMinWidth(View view, int i) {
        if (view instanceof EditText) {
            ((EditText) view).setMinWidth(i);
        } else if (view instanceof TextView) {
            ((TextView) view).setMinWidth(i);
        }
    }

    public ScrollView getScrollView() {
        return this.scrollView;
    }

    public TableLayout getTableLayout() {
        return this.tableLayout;
    }

    // Names the callers use for the members above.
    public static TableRow.LayoutParams wrapParams() { return createCellParams(); }
    public void addField(ReportFilter reportFilter) { addItem(reportFilter); }
    public ReportFilter getField(String str) { return findItem(str); }
    public FormBuilder build() { return reloadValues(); }
    public ScrollView getView() { return getScrollView(); }
    public TableLayout getTable() { return getTableLayout(); }
}
