/*
 * Builds a row cell whose input is a text field of up to ten lines, tagged with the cell itself,
 * and calls the cell's refresh on every text change so the cell follows the user's typing.
 */
package app.entity.view;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import biz.taldarel.lib.AppUtils;

public class EditTextCell extends LinkRowView {
    public EditTextCell(final Context ctx) {
        super(ctx);

        EditText edit = AppUtils.createEditText(ctx);
        edit.setMaxLines(10);
        edit.setTag(this);

        // The custom background is set only from KitKat upward; older devices keep the look that
        // createEditText gives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppUtils.setBackgroundRes(edit, ColorPalette.EDIT_BACKGROUND);
        }

        container.addView(edit);
        AppUtils.setWidth(edit, LinearLayout.LayoutParams.MATCH_PARENT);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EditTextCell.this.refresh();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.inputView = edit;
    }
}
