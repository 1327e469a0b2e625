/*
 * Shows a read-only description of the filter's current value. The superclass input view stays
 * hidden, and a full-width display field shows what ServerSync.getAcksJoined returns for the trimmed
 * value and the form's lookup data. When the value or that result is empty, the display falls back
 * to the empty-value string.
 */
package app.entity.view;

import android.content.Context;
import android.widget.TextView;

import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

public class StatusTextItem extends TaggedLayout {
    public StatusTextItem(Context context) {
        super(context);
        // The value 8 is View.GONE, so the hidden input takes no layout space.
        inputView.setVisibility(8);
        inputView.setTag(this);
        mainView = AppUtils.createInputField(context);
        AppUtils.setWidth(mainView, -1);
        mainView.setTag(this);
        updateText();
    }

    @Override
    public void onBoundChanged(ReportFilter filter) {
        super.onBoundChanged(filter);
        // Renders again after binding, because the bound filter may carry a different value.
        updateText();
    }

    public void updateText() {
        try {
            String str = getValue().trim();
            if (str.equals(""))
                ((TextView) mainView).setText(context.getString(StringResources.emptyValue));
            else {
                String ackacdesc = ServerSync.getAcksJoined(field.getLookupData(), str);
                if (ackacdesc.equals(""))
                    ((TextView) mainView).setText(context.getString(StringResources.emptyValue));
                else
                    ((TextView) mainView).setText(ackacdesc);
            }
        } catch (Exception ex) {
            // Any exception is shown as a toast with its message instead of propagating, and the
            // display text keeps whatever it held before.
            AppUtils.showToast(mainView.getContext(), ex.getMessage());
        }
    }
}
