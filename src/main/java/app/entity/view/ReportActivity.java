/*
 * Adapts a RecordForm's rows into table rows, reusing a recycled view when it fits. The visible
 * columns are set in the constructor, before any getView reads getCols.
 */
package app.entity.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ReportActivity extends DataTableAdapter {

    public ReportActivity(Context context, RecordForm transaction) {
        super(context, transaction);
        setVisibleCols();
    }

    @Override
    public View getView(int position, View currentView, ViewGroup parent) {
        return TableRowView.createOrReuse(getContext(), getData().rowAt(position), getCols(), currentView);
    }
}
