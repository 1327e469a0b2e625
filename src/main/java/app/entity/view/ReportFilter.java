/*
 * Wraps one input widget, inputView, and keeps its value in sync with a bound FieldDef,
 * notifying an optional listener of changes. getValue and setValue convert between a string and
 * whatever widget inputView is, choosing a branch by the widget type and by the subclass of this
 * object. With no widget, they read and write the FieldDef directly. setValue ends in
 * onBoundChanged, which reads the widget value back, pushes it to the form only if it differs, and
 * then calls the listener.
 */
package app.entity.view;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.taldarel.lib.AppUtils;

public class ReportFilter {
    public OnChangeListener listener = null;
    public FieldDef field = null;
    public View mainView = null;
    public Context context = null;
    public TextView label = null;
    public View inputView = null;
    public LinearLayout container = null;
    public TableRow row = null;
    public boolean readOnly = false;

    public ReportFilter(Context context) {
        this.context = context;
    }

    public CheckBox asCheckBox() {
        if (isCheckBox()) {
            return (CheckBox) inputView;
        }
        return null;
    }

    public EditText asEditText() {
        if (isEditText()) {
            return (EditText) inputView;
        }
        return null;
    }

    public RadioOptionGroup asCustomField() {
        if (isCustomField()) {
            return (RadioOptionGroup) inputView;
        }
        return null;
    }

    public TextView asTextView() {
        if (isTextView()) {
            return (TextView) inputView;
        }
        return null;
    }

    /**
     * Order matters here. CheckBoxItem subclasses return "1" or "0" before the EditText test, and
     * CheckableView and CheckBoxCell format their text before the generic TextView branch, which
     * would otherwise catch them because EditText extends TextView. The custom-field branch is
     * reached only when inputView is not a TextView.
     */
    public String getValue() {
        if (inputView == null) {
            return field.getCurrentValue();
        }

        // check if view is checkbox
        if (isCheckBox()) {
            return asCheckBox().isChecked() ? "1" : "0";
        }

        if (isEditText()) {
            return asEditText().getText().toString().trim();
        }

        if (this instanceof CheckableView || this instanceof CheckBoxCell) {
            String txt = asTextView().getText().toString().trim();
            // Empty text is returned as is rather than formatted.
            return !txt.equals("") ? AppUtils.formatDisplayNumber(txt) : txt;
        }

        if (inputView instanceof TextView) {
            String res = ((TextView) inputView).getText().toString();
            return res;
        }

        if (isCustomField()) {
            return asCustomField().getValue();
        }

        return "";
    }

    public void setMaxLength(int max) {
        // A negative max leaves the existing filters untouched. Otherwise all filters on the
        // EditText are replaced by this single length limit.
        if (max >= 0 && isEditText()) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(max);
            asEditText().setFilters(filterArray);
        }
    }

    public ReportFilter setHint(String hint) {
        if (isEditText()) {
            asEditText().setHint(hint);
        }

        return this;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (inputView != null && inputView instanceof EditText) {
            EditText et = (EditText) inputView;
            et.setEnabled(!readOnly);
            // These subclasses also pass the flag to AppUtils.setEditable, on top of disabling the
            // field.
            if (this instanceof TextInputItem || this instanceof MinHeightRowView) {
                AppUtils.setEditable(et, !this.readOnly);
            }
        } else if (isCustomField()) {
            asCustomField().setReadOnly(readOnly);
        } else if (inputView != null) {
            inputView.setEnabled(!readOnly);
        }
    }

    public void setVisible(Boolean visible) {
        if (row != null) {
            row.setVisibility(visible == true ? View.VISIBLE : View.GONE);
        } else if (container != null) {
            container.setVisibility(visible == true ? View.VISIBLE : View.GONE);
        }
    }

    public void setValue(String value) {
        // Null is turned into an empty string, so the branches below never see null.
        value = value == null ? "" : value;

        // Without a widget, the value goes straight to the form and the listener always fires,
        // skipping the change check in onBoundChanged.
        if (inputView == null) {
            field.setValueAndNotify(value);
            if (listener != null) {
                listener.onChanged(this);
            }
            return;
        }

        if (this instanceof PasswordInput) {
            asEditText().setText(AppUtils.normalizeDecimal(value));
            field.setValueAndNotify(value);
        } else if (this instanceof CheckableView || this instanceof CheckBoxCell) {
            // Empty values, and values that start with the fixed placeholder prefix, show the
            // emptyValue string resource, yet the raw value is still passed to the form.
            if (!value.trim().equals("") && !value.trim().startsWith("01.01.1900")) {
                if (field != null && !field.isAllowEmptyDate()) {
                    value = AppUtils.formatDisplayNumber(value);
                }
                asEditText().setText(value);
            } else {
                asEditText().setText(context.getString(StringResources.emptyValue));
            }

            field.setValueAndNotify(value);
        } else if (isCheckBox()) {
            asCheckBox().setChecked(value.equals("1"));
        } else if (isEditText()) {
            asEditText().setText(value);
        } else if (isTextView()) {
            asTextView().setText(value);
        } else if (isCustomField()) {
            asCustomField().setValue(value);
        }

        onBoundChanged(this);
    }

    public void onBoundChanged(ReportFilter thiz) {
        if (thiz.field != null) {
            String value = thiz.getValue();
            // For checkbox items an unchecked "0" is stored as empty. With a form value of "" and
            // the box unchecked, getValue gives "0", which becomes "", matches the previous
            // value, and returns without notifying.
            value = value.equals("0") && isCheckBox() ? "" : value;

            String prev = thiz.field.getCurrentValue();
            // The listener fires only when the form value actually changes; with no form bound, it
            // always fires.
            if (prev == null || !prev.equals(value)) {
                thiz.field.setValueAndNotify(value);
            } else {
                return;
            }
        }

        if (listener != null) {
            listener.onChanged(thiz);
        }
    }

    /**
     * Pushes the widget's current value through the same change check again.
     */
    public void refresh() {
        onBoundChanged(this);
    }

    public Boolean isCheckBox() {
        return this instanceof CheckBoxItem;
    }

    public Boolean isEditText() {
        return inputView instanceof EditText;
    }

    public Boolean isCustomField() {
        return inputView instanceof RadioOptionGroup;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public Boolean isTextView() {
        return inputView instanceof TextView;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    // Names the callers use for the members above.
    public void setFilterValue(String value) { setValue(value); }
    public EditText getEditText() { return asEditText(); }
    public EditText getInput() { return asEditText(); }
    public TextView getValueView() { return asTextView(); }
    public boolean isEditable() { return isEditText(); }
    public void setActive(boolean active) { setReadOnly(!active); }

    public interface OnChangeListener {
        void onChanged(ReportFilter listItem);
    }
}
