/*
 * Edit text cell that hands its password flag to PasswordInput.applyMaskType.
 */
package app.entity.view;

import android.content.Context;

public class FlagRow extends EditTextCell {

	public FlagRow(Context context, boolean password) {
		super(context);
		PasswordInput.applyMaskType(getEditText(), password);
	}

}
