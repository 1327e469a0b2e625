/*
 * Renders each purchase row as a horizontal strip: an image from the row's "res" entry, then a
 * text view showing its "ack" value.
 */
package app.entity.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.taldarel.lib.AppUtils;

public class PurchaseRowAdapter extends DataTableAdapter {
    public PurchaseRowAdapter(Context context, RecordForm form) {
        super(context, form);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        Bundle b = getData().rowAt(pos);
        if(b==null)
            return layout;
        ImageView image = ColorTheme.createImageView(getContext(), 0);
        // "res" is parsed as a drawable resource id. A result of 0 selects
        // ColorPalette.DEFAULT_IMAGE instead.
        int resid = AppUtils.parseInteger(b.getString("res"));
        if(resid!=0)
            image.setImageResource(resid);
        else
            image.setImageResource(ColorPalette.DEFAULT_IMAGE);
        layout.addView(image);
        TextView tv = ColorTheme.createTextView(getContext());
        tv.setText(b.getString("ack", ""));
        layout.addView(tv);
        return layout;
    }
}
