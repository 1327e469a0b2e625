/*
 * Stacks an optional title, an optional search box and a grid in a table layout, in that order,
 * and always adds the grid last. Text typed into the search box is passed to the grid adapter's
 * filter, and clicking the title opens the given url. Exceptions while the title or search box is
 * built are swallowed, so the view can end up holding only the grid.
 */
package app.entity.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import biz.taldarel.lib.AppUtils;

public class FormCallbacks extends TableLayout {
    public SearchView searchView;
    public GridView gridView;
    public TextView titleView = null;

    public FormCallbacks(final Context ctx, final boolean hasSearchView, final String title, final String url) {
        super(ctx);

        init(ctx, hasSearchView, title, url);
    }


    public final void init(final Context context, final boolean hasSearch, final String title, final String url) {
        gridView = AppUtils.createGridView(context);

        // A null or empty title means no title view at all, and titleView stays null.
        if ( (title != null) && (!title.equals("")) ) {
            try {
                titleView = ColorTheme.createTextView(this.getContext());
                titleView.setText(title);
                AppUtils.setBackgroundRes(titleView, ColorPalette.HEADER_BACKGROUND);

                // Only a non-empty url makes the title clickable.
                if ( (url != null) && (!url.equals("")) ) {
                    titleView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.openUrl(FormCallbacks.this.getContext(), url);
                        }
                    });
                }

                this.addView(titleView);
            } catch (Exception ignored) { }
        }


        if (hasSearch) {
            try {
                searchView = new SearchView(context);
                this.addView(searchView);


                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (getGridView() == null) {
                            return false;
                        }

                        // The grid's adapter is cast to DataTableAdapter; typing before an adapter
                        // is set returns false and filters nothing.
                        DataTableAdapter adapter = FormCallbacks.this.getAdapter();

                        if (adapter == null) {
                            return false;
                        }

                        adapter.getFilter().filter(newText.toString());
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String arg0) {
                        // Submitting adds nothing, since filtering already runs on every change;
                        // returning false leaves the submit to the SearchView itself.
                        return false;
                    }

                });

                searchView.setActivated(true);
                // The search box gives up focus right after setup.
                searchView.clearFocus();
            } catch (Exception ignored) {}
        }

        this.addView(gridView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.getGridView().setOnItemClickListener(listener);
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public GridView getGridView() {
        return gridView;
    }

    public DataTableAdapter getAdapter() {
        return (DataTableAdapter) this.getGridView().getAdapter();
    }

    public void setAdapter(DataTableAdapter adapter) {
        this.getGridView().setAdapter(adapter);
    }
}
