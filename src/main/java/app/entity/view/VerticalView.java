package app.entity.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A BaseLayout whose inner layout stacks its children top to bottom.
 */
public class VerticalView extends BaseLayout {

    public VerticalView(Context context, String type) {
        super(context, type);
        layout.setOrientation(LinearLayout.VERTICAL);
    }
}
