/*
 * Vertical table that stacks an optional header text, an optional search box and a list, in that
 * order. Typing in the search box runs the list adapter's filter, so the list must hold a
 * DataTableAdapter for search to work.
 */
package app.entity.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import biz.taldarel.lib.AppUtils;

public class FieldValidator extends TableLayout {

	public ListView listView;
	public SearchView searchView;
	public TextView headerView = null;

	public FieldValidator(Context context) {
		super(context);
		init(context, false, null, null);
	}

	/**
	 * The list view is created first but added last, so it sits below the header and search box.
	 * Failures while building the header or search box are swallowed and the list is still added.
	 * Each call adds a new set of views.
	 */
	public final void init(final Context context, boolean showSearch, final String header, final String headerLink) {

		listView = AppUtils.createAutoRefreshListView(context);

		if (header != null && !header.equals("")) {

			try {
				headerView = ColorTheme.createTextView(getContext());
				headerView.setText(header);
				AppUtils.setBackgroundRes(headerView, ColorPalette.headerBackground);
				if (headerLink != null && !headerLink.equals("")) {
					headerView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// if clicked to colored hyperlink text - open
							AppUtils.openUrl(getContext(), headerLink);
						}
					});
				}
				addView(headerView);

			} catch (Exception ignored) {
			}

		}

		if (showSearch) {

			try {
				searchView = new SearchView(context);
				addView(searchView);
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String s) {
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						// Returning false leaves the change unhandled when no list or adapter is
						// set yet.
						if (getListView() == null)
							return false;
						DataTableAdapter adapter = getAdapter();
						if (adapter == null)
							return false;
						adapter.getFilter().filter(newText.toString());
						return true;
					}
				});
				searchView.setActivated(true);
				searchView.clearFocus();

			} catch (Exception ignored) {
			}

		}

		addView(listView);

	}

	/**
	 * Does nothing when no header was given, since headerView then stays null.
	 */
	public void setTextViewTopVisible(boolean visible) {
		if (headerView != null) {
			headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns null when no adapter is set, and throws ClassCastException if the list holds an
	 * adapter of another type.
	 */
	public DataTableAdapter getAdapter() {
		return (DataTableAdapter) getListView().getAdapter();
	}

	public FieldValidator(Context context, boolean showSearch, final String title, final String titleLink) {
		super(context);
		init(context, showSearch, title, titleLink);
	}

	public ListView getListView() {
		return listView;
	}

	public SearchView getSearchView() {
		return searchView;
	}

	public void setAdapter(DataTableAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		getListView().setOnItemClickListener(onItemClickListener);
	}

}
