/*
 * Horizontal radio group built from DataRows, with one button per row and the button's tag as the
 * selected value. setData fills it, getValue and setValue read and select by tag, and setReadOnly
 * locks it.
 */
package app.entity.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import biz.taldarel.lib.AppUtils;

public class RadioOptionGroup extends RadioGroup {
    public RadioOptionGroup(Context context, DataRows dr) {
        super(context);
        // -2 is WRAP_CONTENT for both sides; orientation 0 is HORIZONTAL.
        setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        setOrientation(0);
        setData(dr);
    }

    public String getValue() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if ((v instanceof RadioButton) && ((RadioButton) v).isChecked()) {
                // Returns the first checked button's tag; with no rows or nothing checked the
                // result is the empty string.
                String st = ((RadioButton) v).getTag().toString();
                return st;
            }
        }
        return "";
    }

    public void setData(DataRows dr) {
        if (dr == null) {
            return;
        }
        for (int i = 0; i < dr.getRows().size(); i++) {
            RadioButton rb = AppUtils.createRadioButton(getContext());
            // Each row is a Bundle: rid becomes the tag that getValue returns, ack the visible
            // text.
            rb.setTag(((Bundle) dr.getRows().get(i)).getString("rid"));
            rb.setText(((Bundle) dr.getRows().get(i)).getString("ack"));
            rb.setTextColor(-16777216);
            rb.setPadding(0, 0, AppUtils.dpToPx(getContext(), 15), 0);
            // Ids are the row indices starting at 0, and only the first row starts checked.
            rb.setId(i);
            rb.setChecked(i == 0);
            addView(rb);
        }
    }

    public void setReadOnly(boolean p) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof RadioButton) {
                ((RadioButton) v).setEnabled(!p || ((RadioButton) v).isChecked());
            }
        }
        setEnabled(!p);
    }

    public void setValue(String value) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Selects the first button whose tag equals value; with no match the current selection
            // is left as it was.
            if ((v instanceof RadioButton) && ((RadioButton) v).getTag() != null && ((RadioButton) v).getTag().toString().equals(value)) {
                ((RadioButton) v).setChecked(true);
                return;
            }
        }
    }
}
