/*
 * List adapter that draws each record as a PersonRow in icon mode, or as a RecordRow otherwise.
 * The recycled view is reused only when it is already of that type.
 */
package app.entity.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RecordListAdapter extends DataTableAdapter {

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final Bundle data = getData().getBundle(position);

		List<FieldDef> cols = getCols();
		if (isIconMode()) {
			return PersonRow.obtain(getContext(), data, cols, getEntity(), view);
		} else {
			return RecordRow.obtain(getContext(), data, cols, view);
		}
	}

	// person rows with an icon when the form has a phone column
	public boolean isIconMode() {
		return hasPhoneField();
	}

	public RecordListAdapter(Context context, String tableName) {
		super(context, tableName);
		// Both constructors call setVisibleCols once the base adapter is built.
		setVisibleCols();
	}

	public RecordListAdapter(Context context, RecordForm entity) {
		super(context, entity);
		setVisibleCols();
	}

}
