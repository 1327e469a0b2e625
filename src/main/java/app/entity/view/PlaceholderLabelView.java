/*
 * Status label that shows its value, or the emptyText string resource when the value is the empty
 * string.
 */
package app.entity.view;

import android.content.Context;
import android.widget.TextView;

public class PlaceholderLabelView extends StatusTextItem {
    public PlaceholderLabelView(Context context) {
        super(context);
    }

    @Override
    public void updateText() {
        if (!getValue().equals(""))
            ((TextView) mainView).setText(getValue());
        else
            ((TextView) mainView).setText(context.getString(StringResources.emptyText));
    }
}
