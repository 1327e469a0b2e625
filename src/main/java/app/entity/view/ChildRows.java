/*
 * Gathers child items under a parent DataRows. findItem builds a table named by its argument from
 * those items using the parent's columns. setParent must come first, or findItem throws a
 * NullPointerException on the null parent.
 */
package app.entity.view;

import java.util.ArrayList;
import java.util.List;

public class ChildRows {
    public DataRows parent;
    public List items;

    public ChildRows() {
        items = new ArrayList();
        parent = null;
    }

    public List getItems() {
        return items;
    }

    public DataRows getParent() {
        return parent;
    }

    public DataRows findItem(String itemname) {
        return DataRows.buildTable(itemname, items, parent.getColumns());
    }

    public ChildRows setParent(DataRows dataRows) {
        parent = dataRows;
        return this;
    }

    // the callers' names for findItem and getItems
    public DataRows setQueryKey(String itemname) { return findItem(itemname); }

    public DataRows withKey(String itemname) { return findItem(itemname); }

    public DataRows withQueryKey(String itemname) { return findItem(itemname); }

    public List toList() { return getItems(); }
}
