/*
 * Table-row adapter that takes each row view from its superclass and removes cells beyond the
 * configured column count. It then calls addRowActions, an empty hook that subclasses override to
 * attach behavior.
 */
package biz.taldarel.caferestoran;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.entity.view.RecordForm;
import app.entity.view.ReportActivity;
import app.entity.view.TableRowView;

public class adapterTable extends ReportActivity {

    public adapterTable(Context context, RecordForm data) {
        super(context, data);
    }


    /**
     * Empty by default; getView calls it once per row with the row container, its TableRow and the
     * position.
     */
    public void addRowActions(LinearLayout box, TableRow r1, final int position) {

    }

    @Override
    public View getView(final int position, @Nullable View view, @NonNull ViewGroup viewGroup) {
        // Cells are removed from the end until the count equals getCols().size(), so extra
        // trailing cells from the superclass never show.
        TableRowView box=(TableRowView) super.getView(position, view, viewGroup);
        // Drop cells beyond the configured columns
        while (box.getRow().getChildCount()>getCols().size())
            box.getRow().removeViewAt(box.getRow().getChildCount()-1);
        addRowActions(box, box.getRow(), position);
        return box;
    }

}
