/*
 * A text input for whole numbers only; it starts unsigned, and setEditable(true) also accepts a
 * minus sign.
 */
package app.entity.view;

import android.content.Context;
import android.text.InputType;

public class NumericInput extends TextInputItem {

    public NumericInput(Context context) {
        super(context);
        setEditable(false);
    }

    public void setEditable(boolean visiblePassword) {
        if (visiblePassword) {
            asEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            asEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }
}
