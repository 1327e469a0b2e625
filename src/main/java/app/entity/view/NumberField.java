/*
 * Text input whose edit field uses input type 3, InputType.TYPE_CLASS_PHONE.
 */
package app.entity.view;

import android.content.Context;

public class NumberField extends TextInputItem {
    public NumberField(Context context) {
        super(context);
        getEditText().setInputType(3);
    }
}
