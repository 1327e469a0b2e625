/*
 * A ReportFilter whose input is an EditText created by AppUtils. It is limited to ten visible lines
 * and tagged with this filter. Every text change calls refresh, so the filter updates on each
 * keystroke.
 */
package app.entity.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import biz.taldarel.lib.AppUtils;

public class TextInputItem extends ReportFilter {
    public TextInputItem(Context context) {
        super(context);
        EditText editText = AppUtils.createEditText(context);
        editText.setMaxLines(10);
        editText.setTag(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Also fires for changes made through setText, not only for typing.
                refresh();
            }
        });
        inputView = editText;
    }
}
