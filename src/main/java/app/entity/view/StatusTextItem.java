/*
 * Shows a read-only description of the filter's current value. The superclass input view stays
 * hidden, and a full-width display field shows what AppState.getAcksJoined returns for the trimmed
 * value and the form's lookup data. When the value or that result is empty, the display falls back
 * to the empty-value string.
 */
package app.entity.view;

import android.content.Context;
import android.widget.TextView;

import biz.taldarel.lib.AppState;
import biz.taldarel.lib.AppUtil;

public class StatusTextItem extends TaggedLayout {
    public StatusTextItem(Context context) {
        super(context);
        // The value 8 is View.GONE, so the hidden input takes no layout space.
        inputView.setVisibility(8);
        inputView.setTag(this);
        displayView = AppUtil.createInputField(context);
        AppUtil.setWidth(displayView, -1);
        displayView.setTag(this);
        updateText();
    }

    @Override
    public void bind(ReportFilter filter) {
        super.bind(filter);
        // Renders again after binding, because the bound filter may carry a different value.
        updateText();
    }

    public void updateText() {
        try {
            String str = getValue2().trim();
            if (str.equals(""))
                ((TextView) displayView).setText(context.getString(StringIds.emptyValue));
            else {
                String ackacdesc = AppState.getAcksJoined(form.getLookupData(), str);
                if (ackacdesc.equals(""))
                    ((TextView) displayView).setText(context.getString(StringIds.emptyValue));
                else
                    ((TextView) displayView).setText(ackacdesc);
            }
        } catch (Exception ex) {
            // Any exception is shown as a toast with its message instead of propagating, and the
            // display text keeps whatever it held before.
            AppUtil.showToast(displayView.getContext(), ex.getMessage());
        }
    }
}
