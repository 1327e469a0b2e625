/*
 * A tagged field whose value is a color integer stored as text. Tapping its text view opens a
 * dialog with a ColorGridView preselected to the current value, and picking a color closes the
 * dialog and stores that color. setValue paints both the text and the background in the color, so
 * the view shows a solid swatch, and falls back to light gray when parsing throws.
 */
package app.entity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import biz.taldarel.lib.AppUtils;

public class ChoiceField extends TaggedLayout {
    /**
     * Kept so that the picker callback can dismiss the dialog it was shown in.
     */
    public AlertDialog dialog = null;

    public ChoiceField(Context context) {
        super(context);
        asTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorGridView view = new ColorGridView(v.getContext(), AppUtils.parseInteger(ChoiceField.this.getValue())) {
                    @Override
                    public void onColorSelected(int color) {
                        ChoiceField.this.dialog.dismiss();
                        ChoiceField.this.setValue("" + color);
                    }
                };
                ChoiceField.this.dialog = new AlertDialog.Builder(v.getContext())
                        .setView(view)
                        .create();
                ChoiceField.this.dialog.show();
            }
        });
    }

    @Override
    public void setValue(String s) {
        super.setValue(s);
        try {
            asTextView().setTextColor(AppUtils.parseInteger(s));
            asTextView().setBackgroundColor(AppUtils.parseInteger(s));
        } catch (Exception e) {
            asTextView().setTextColor(Color.LTGRAY);
            asTextView().setBackgroundColor(Color.LTGRAY);
        }
    }
}
