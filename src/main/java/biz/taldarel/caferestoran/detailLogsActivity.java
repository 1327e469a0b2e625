/*
 * Shows one activity-log entry as a read-only form: header rows, then tables of deleted, changed,
 * inserted, paid and moved rows. The log row arrives through the static selectedRow, which
 * logsActivity sets before opening this screen. A single TicketBuilder parses that bundle and
 * supplies both the header rows and each section's data. The static helpers let other screens add
 * a log icon and open the masLogs list for a set of ids.
 */
package biz.taldarel.caferestoran;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

import app.menu.TicketBuilder;
import app.menu.BaseActivity;

import app.entity.view.ColorTheme;
import app.entity.view.LinkRowView;
import app.entity.view.FormBuilder;
import app.entity.view.ReportFilter;
import app.entity.view.FieldDef;
import app.entity.view.DataRows;

import java.util.ArrayList;
import java.util.List;

public class detailLogsActivity extends BaseActivity
{
    /**
     * Static hand-off from the list screen; it keeps the last opened row after this screen closes.
     */
    public static Bundle selectedRow;

    /**
     * The icon is added only when getRememberLogin() is true; otherwise the container is left
     * unchanged. ids is captured as given and passed on when the icon is tapped.
     */
    public static void addImgActivityLogs(final String ids, final LinearLayout container)
    {
        if(ServerSync.getRememberLogin()) {
            ImageView imageView = ColorTheme.createImageView(container.getContext(), 0);
            imageView.setImageResource(R.drawable.ic_list_white);
            AppUtils.setBackgroundRes(imageView, R.drawable.transparent_presset);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailLogsActivity.callActivityLogsIntent(container.getContext(), ids);
                }
            });
            container.addView(imageView);
        }
    }

    /**
     * Launches through detailCustomerActivity.callIntent, so a failed start shows a toast instead
     * of throwing.
     */
    public static void callActivityLogsIntent(Context context, String ids)
    {
        Intent intent = new Intent(context, logsActivity.class);
        intent.putExtra("entityName", "masLogs");
        intent.putExtra("resetFilters", "1");
        intent.putExtra("ids", ids);
        detailCustomerActivity.callIntent(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        enableHomeButton();
        setTitle(R.string.activity_logs);

        // A missing row, or one without an "ack" value, returns before any content is built.
        if(selectedRow == null || selectedRow.getString("ack", "").equals(""))
            return;

        TicketBuilder tb = new TicketBuilder().parseBundle(selectedRow);

        FormBuilder form = buildFieldViews(tb.buildRows(this)).reloadValues();
        List<FieldDef> fields = new ArrayList<>();
        // Every section uses the same column set, keyed m, q, p, a and d. The q, p, a and d
        // columns are right aligned, and a and d are typed as decimals.
        fields.add(new FieldDef("m").setMultiline(true));
        fields.add(new FieldDef("q").setGravity(Gravity.END));
        fields.add(new FieldDef("p").setGravity(Gravity.END));
        fields.add(new FieldDef("a").setGravity(Gravity.END).setType("Decimal"));
        fields.add(new FieldDef("d").setGravity(Gravity.END).setType("Decimal"));

        // Sections appear in this fixed order, and any section the builder returns as null is
        // skipped.
        addSection(form, fields, tb.deleteBundles(), R.string.deleted_rows);
        addSection(form, fields, tb.buildUpdates(), R.string.changed_rows);
        addSection(form, fields, tb.insertBundles(), R.string.inserted_rows);
        addSection(form, fields, tb.payBundles(), R.string.paid_rows);
        addSection(form, fields, tb.moveBundles(), R.string.moved_rows);

        ViewGroup rootLayout = AppUtils.createCoordinatorLayout(this);
        rootLayout.addView(form.getScrollView());
        setContentView(rootLayout);
    }

    /**
     * Adds a caption row titled from titleRes, then a table for data under it. The caption field
     * is keyed by the resource id as text, so each section gets a distinct key.
     */
    public final void addSection(FormBuilder form, List<FieldDef> fields, DataRows data, int titleRes) {
        if(data == null)
            return;

        ReportFilter view = new LinkRowView(this);
        view.field = new FieldDef("" + titleRes).setCaption(getString(titleRes));
        view.setValue("");
        form.addItem(view);

        ColorTheme table1 = new ColorTheme(this);
        form.getTableLayout().addView(table1);
        table1.load(data, fields);
    }
}
