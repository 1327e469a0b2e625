package app.entity.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A RadioFormField whose radio group stacks its children top to bottom.
 */
public class VerticalView extends RadioFormField {

    public VerticalView(Context context, String type) {
        super(context, type);
        group.setOrientation(LinearLayout.VERTICAL);
    }
}
