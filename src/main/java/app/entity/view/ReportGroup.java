/*
 * Carries the four arguments that DataRows.queryGroup passes to queryCached: the table key, the
 * source columns to group by, the summary names for those columns and the value specs.
 */
package app.entity.view;

public class ReportGroup {
    public String name;
    public String[] columns;
    public String[] keys;
    public String[] values;

    public ReportGroup(String key, String[] columns2, String[] keys2, String[] values2) {
        this.name = key;
        this.columns = columns2;
        this.keys = keys2;
        this.values = values2;
    }

    public String[] getColumns() {
        return this.columns;
    }

    public String getName() {
        return this.name;
    }

    public String[] getKeys() {
        return this.keys;
    }

    public String[] getValues() {
        return this.values;
    }
}
