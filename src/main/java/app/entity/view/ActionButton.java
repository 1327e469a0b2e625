package app.entity.view;

import android.content.Context;

/**
 * A LabelView used as a push button; its text is set with setLabel.
 */
public class ActionButton extends LabelView {
    public ActionButton(Context context) {
        super(context);
    }

    public void setLabel(String text) {
        setLabelText(text);
    }
}
