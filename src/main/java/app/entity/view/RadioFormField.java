package app.entity.view;

import android.content.Context;
import android.widget.RadioGroup;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

/**
 * Shows one radio group built from the data store table named by the constructor argument; every
 * selection change calls refresh, which stores the chosen value and notifies the listener.
 */
public class RadioFormField extends LinkRowView {
    public RadioOptionGroup group = null;

    public RadioFormField(Context context, String str) {
        super(context);
        DataRows table = ServerSync.getDataStore().getTable(str);
        this.group = new RadioOptionGroup(context, table);
        this.group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioFormField.this.refresh();
            }
        });
        this.inputView = this.group;
        AppUtils.setBackgroundRes(this.inputView, ColorPalette.BACKGROUND);
        // The tag lets code holding only the view get back to this field.
        this.inputView.setTag(this);
        this.container.addView(this.inputView);
        AppUtils.setWidth(this.inputView, -1);
        int dpToPx = AppUtils.dpToPx(context, 8);
        this.inputView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
    }
}
