package app.entity.view;

import android.content.Context;

/**
 * Text cell with optional password masking and a preset IME action.
 */
public class ToggleRow extends EditTextCell {

	public ToggleRow(Context context, boolean password, int defIme) {
		super(context);
		PasswordInput.applyMaskType(getEditText(), password);
		setImeOptions(defIme);
	}
}
