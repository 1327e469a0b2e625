/*
 * A DetailRowView subclass that adds nothing and only passes the context up to its superclass.
 */
package app.entity.view;

import android.content.Context;

public class PlainViewItem extends DetailRowView {
    public PlainViewItem(Context context) {
        super(context);
    }
}
