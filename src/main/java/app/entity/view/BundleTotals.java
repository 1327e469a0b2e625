/*
 * Sums numeric values across a list of row bundles, per requested key, into one totals bundle that
 * is filled as soon as the object is built. getTotal then reads one summed value back.
 */
package app.entity.view;

import android.os.Bundle;

import java.util.List;

import biz.taldarel.lib.AppUtils;

public class BundleTotals {

    public final List<Bundle> bundles;
    public final String[]  keys;
    public final Bundle    totals;

    public BundleTotals(DataRows rows, String[]  keys) {
        this(rows.getRows(), keys);
    }

    public BundleTotals(List<Bundle> rows, String[]  keys) {
        this.totals = new Bundle();
        this.bundles = rows;
        this.keys = keys;
        accumulate();
    }

    /**
     * Nothing resets totals first, so a second call adds every row again. A row lacking a key
     * contributes the parse of "0".
     */
    public void accumulate() {
        for (Bundle b : bundles) {
            for (String key : keys) {
                totals.putDouble(key, totals.getDouble(key) + AppUtils.parseNumber(b.getString(key, "0")));
            }
        }
    }

    public double getTotal(String key) {
        return totals.getDouble(key, 0);
    }

}
