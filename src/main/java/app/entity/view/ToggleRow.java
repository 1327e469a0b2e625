package app.entity.view;

import android.content.Context;

/**
 * Text cell with optional password masking and a maximum input length.
 */
public class ToggleRow extends EditTextCell {

	public ToggleRow(Context context, boolean password, int maxLength) {
		super(context);
		PasswordInput.applyMaskType(getEditText(), password);
		setMaxLength(maxLength);
	}
}
