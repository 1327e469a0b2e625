/*
 * A text input item whose edit text uses the email-address text input type.
 */
package app.entity.view;

import android.content.Context;
import android.text.InputType;

public class EmailInputField extends TextInputItem {
    public EmailInputField(Context context) {
        super(context);
        getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
}
