/*
 * A text input whose EditText is limited to numeric input types and given a maximum length at
 * construction.
 */
package app.entity.view;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

public class PasswordInput extends TextInputItem {

    public PasswordInput(Context context, boolean visiblePassword, int maxLength) {
        super(context);
        setMasked(visiblePassword);//visiblePassword: false (8194), true (12290)
        setMaxLength(maxLength);
    }

    public static void applyMaskType(EditText editText, boolean visiblePassword) {
        // Both branches use the number class with decimals allowed; true also adds the signed
        // flag, so a minus sign is accepted.
        if (!visiblePassword) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//8194
        } else {
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//12290
        }
    }

    public void setMasked(boolean visiblePassword) {
        applyMaskType(asEditText(), visiblePassword);
    }
}
