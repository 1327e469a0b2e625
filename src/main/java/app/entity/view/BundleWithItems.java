/*
 * Pairs a Bundle and a target DataRows with a list of items that always starts as an empty
 * ArrayList.
 */
package app.entity.view;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BundleWithItems {
    public Bundle bundle;
    public List items;
    public DataRows target;

    public BundleWithItems(Bundle bundle, DataRows targetrows) {
        items = null;
        this.bundle = bundle;
        target = targetrows;
        items = new ArrayList();
    }
}
