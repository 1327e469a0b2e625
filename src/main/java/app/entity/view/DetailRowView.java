/*
 * Shows the records chosen in a filter as a list inside the card. refreshRows reads the
 * comma-joined id list from getValue. When the form's source name is not a valid key, it shows
 * the joined labels as one text row. Otherwise it loads that request's rows and adds a RecordRow
 * for each one whose "rid" is in the list. The list is built when the view is created and rebuilt
 * whenever the bound value changes.
 */
package app.entity.view;

import biz.taldarel.caferestoran.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

public class DetailRowView extends LinkRowView {

    /**
     * Filled from the child's fields on the first load and reused on every later refresh.
     */
    public List visibleCols;

    public DetailRowView(Context context) {
        super(context);
        // A hidden input view is added to the card ahead of the visible list.
        inputView = AppUtils.createTextView(context);
        inputView.setVisibility(View.GONE);
        inputView.setTag(this);
        container.addView(inputView);

        mainView = AppUtils.createVerticalLayout(context);
        AppUtils.setBackgroundRes(mainView, R.drawable.accent);
        mainView.setTag(this);
        container.addView(mainView);

        int mar = AppUtils.dpToPx(context, 8);
        // The container is mainView, which gets 10dp of padding on the left and 8dp elsewhere.
        getContainer().setPadding(AppUtils.dpToPx(context, 10), mar, mar, mar);
        refreshRows();
    }

    @Override
    public void onBoundChanged(ReportFilter caller) {
        super.onBoundChanged(caller);
        refreshRows();
    }

    public final void addTextRow(String text) {
        TextView textView = AppUtils.createTextView(context);
        textView.setText(text);
        getContainer().addView(textView);
    }

    public final void refreshRows() {
        try {
            getContainer().removeAllViews();
            // Both "" and "0" mean nothing is selected, and the not_set text is shown.
            if (!getValue().equals("") && !getValue().equals("0")) {
                if (!DataRows.isValidKey(field.getSourceName())) {
                    addTextRow(ServerSync.getAcksJoined(field.getSourceName(), getValue()));
                } else {
                    RecordForm child = ServerSync.findRequest(field.getSourceName());
                    int pad = AppUtils.dpToPx(context, 8);
                    // Wrapping the list in commas makes each match exact: for "3,12" the text is
                    // ",3,12,", so rid 12 matches ",12," but rid 1 does not match, because ",1,"
                    // is absent.
                    String allowed = "," + getValue() + ",";

                    DataRows incl = child.loadResult();
                    // With no loaded result, the container stays empty after the clear above.
                    if (incl != null) {
                        if (visibleCols == null) {
                            visibleCols = DataTableAdapter.getVisibleCols(child.getFields());
                        }
                        // show only the rows whose id is in the selected list
                        for (int i = 0; i < incl.size(); i++) {
                            Bundle rw = incl.rowAt(i);
                            if (allowed.contains("," + rw.getString("rid") + ",")) {
                                RecordRow view = new RecordRow(context, rw, visibleCols);
                                view.setPadding(0, 0, 0, pad);
                                getContainer().addView(view);
                            }
                        }
                    }
                }
            } else {
                addTextRow(context.getString(R.string.not_set));
            }
        } catch (Exception ex) {
            // Any failure is shown as a toast; rows added before the failure stay in the
            // container.
            AppUtils.showToast(mainView.getContext(), ex.getMessage());
        }
    }

    public final LinearLayout getContainer() {
        return (LinearLayout) mainView;
    }


}
