/*
 * Vertical block showing a record as up to three text parts (title, subtitle and notes), taken
 * from the given columns in order. bindValues fills the strings, and the constructor or
 * refreshViews turn them into child TextViews. obtain reuses a recycled RecordRow via rebind.
 */
package app.entity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import biz.taldarel.lib.AppUtils;

public class RecordRow extends LinearLayout {

	public String title;
	public String subtitle;
	public String notes;
	public TextView titleView;
	public TextView detailView;
	public TextView notesView;
	public int padding;

	public RecordRow(Context context, Bundle data, List vals) {
		super(context);
		setOrientation(VERTICAL);
		padding = AppUtils.dpToPx(getContext(), 15);
		setPadding(padding, padding, padding, padding);
		// A null bundle leaves an empty padded row with no text views; a later rebind can add
		// them.
		if (data == null) return;
		bindValues(data, vals);
		addTitleView();
		if (!subtitle.equals("")) addSubtitleView();
		if (!notes.equals("")) addNotesView();
	}

	public static RecordRow obtain(Context context, Bundle data, List vals, View cell) {
		RecordRow row = reuse(context, data, vals, cell);
		return row==null ? new RecordRow(context, data, vals) : row;
	}

	public static RecordRow reuse(Context context, Bundle data, List vals, View cell) {
		try {
			if ((cell instanceof RecordRow) && (data != null))
				return ((RecordRow) cell).rebind(data, vals);
		} catch (Exception ignored) {
		}
		// Any failure, such as a list element that is not a FieldDef, yields null so obtain builds
		// a new row.
		return null;
	}

	public final TextView createTextView(int paddingRight, String text) {
		TextView view = new TextView(getContext());
		view.setPadding(0, 0, paddingRight, 0);
		view.setTextColor(Color.BLACK);
		view.setText(text);
		return view;
	}

	public final void addNotesView() {
		notesView = new TextView(getContext());
		notesView.setTextColor(Color.GRAY);
		addView(notesView);
		notesView.setText(notes);
	}

	public final void addTitleView() {
		titleView = createTextView(padding, title);
		// Style is fixed here: bold when a subtitle exists, size 15 otherwise. refreshViews only
		// changes the text.
		if (!subtitle.equals("")) titleView.setTypeface(null, Typeface.BOLD);
		else titleView.setTextSize(15);
		addView(titleView);
	}

	public final void addSubtitleView() {
		detailView = createTextView(padding, subtitle);
		addView(detailView);
	}

	public final void bindValues(Bundle data, List vals) {
		title = "";
		subtitle = "";
		notes = "";
		StringBuilder builder = new StringBuilder();
		Iterator i = vals.iterator();
		while (i.hasNext()) {
			FieldDef col = (FieldDef) i.next();
			// Columns absent from the bundle are skipped. An empty value fills no slot, so the
			// next column takes it: values Ann, empty, x, y give title Ann, subtitle x and notes
			// y.
			if (!data.containsKey(col.getKey())) continue;
			if (title.equals("")) title = AppUtils.getFieldValue(col, data);
			else if (subtitle.equals("")) subtitle = AppUtils.getFieldValue(col, data);
			else {
				String value = AppUtils.getFieldValue(col, data);
				if (!value.equals("")) {
					if (builder.length() > 0) builder.append("\n");
					builder.append(value);
				}
			}
		}
		notes = builder.toString().trim();
	}

	public RecordRow rebind(Bundle data, List vals) {
		bindValues(data, vals);
		refreshViews();
		return this;
	}

	/**
	 * Existing views take the new text even when it is empty. A missing view is created only for
	 * non-empty text and is appended after any existing children.
	 */
	public final void refreshViews() {
		if (titleView != null) titleView.setText(title);
		else if (!title.equals("")) addTitleView();
		if (detailView != null) detailView.setText(subtitle);
		else if (!subtitle.equals("")) addSubtitleView();
		if (notesView != null) notesView.setText(notes);
		else if (!notes.equals("")) addNotesView();
	}

}
