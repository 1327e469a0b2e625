/*
 * List row showing a person icon to the left of a RecordRow with the record's text. obtain
 * recycles an existing PersonRow through reuse and builds a new one only when reuse returns null.
 * The icon is built from three bundle values under the RecordForm's getOrderBy, getGroupBy and
 * getTablePrefix keys, with missing values read as empty.
 */
package app.entity.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.List;

import biz.taldarel.lib.AppUtils;

public class PersonRow extends LinearLayout {

	public RecordForm entity;
	public Bundle data;
	public ImageView icon;
	public RecordRow details;
	public TableRow row;

	/**
	 * entity and data are assigned before createIcon, which reads both. The icon is added to the
	 * row before details, so it sits at the left.
	 */
	public PersonRow(Context context, Bundle data, List cols, RecordForm entity) {
		super(context);
		this.entity = entity;
		this.data = data;
		details = new RecordRow(getContext(), data, cols);
		TableLayout layout = AppUtils.createTableLayout(getContext(), true);
		layout.setLayoutParams(FormBuilder.createCellParams());
		ColorTheme.setViewWeight(layout);
		row = new TableRow(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(row);
		createIcon();
		row.addView(icon);
		row.addView(details);
		addView(layout);
	}

	public static PersonRow obtain(Context context, Bundle data, List cols, RecordForm entity, View cell) {
		PersonRow row = reuse(data, cols, cell);
		return row==null ? new PersonRow(context, data, cols, entity) : row;
	}

	public static PersonRow reuse(Bundle data, List cols, View cell) {
		try {
			if ((cell instanceof PersonRow) && (data != null)) {
				PersonRow personRow = (PersonRow) cell;
				personRow.details.rebind(data, cols);
				// remove the old icon, keep only the details cell
				TableRow row = personRow.getRow();
				while (row.getChildCount() > 1) {
					row.removeViewAt(0);
				}
				// data must be replaced before createIcon, which reads it. The entity used is the
				// one kept from construction, not the one passed to obtain.
				personRow.setDataRow(data);
				personRow.createIcon();
				// insert icon to left
				row.addView(personRow.icon, 0);
				return personRow;
			}
		} catch (Exception ignored) {
		}
		// Any failure, or a cell of another type, returns null so obtain builds a fresh row.
		return null;
	}

	public void createIcon() {
		icon = DataTableAdapter.newPersonIcon(getContext(), data.getString(entity.getOrderBy(), ""), data.getString(entity.getGroupBy(), ""), data.getString(entity.getTablePrefix(), ""), true);
	}

	public TableRow getRow() {
		return row;
	}

	public void setDataRow(Bundle dataRow) {
		this.data = dataRow;
	}

}
