/*
 * Keeps a table of rows as Bundles of string cells, keyed by column names held in order in
 * columns. A table is filled by parseSerialized from separator-delimited text, by buildTable from
 * other rows, or by hand through newRow and addRow. queryCached and buildGroups group the rows
 * into a summary table taken from listener, which must be set first. Each summary row stores the
 * indices of its source rows under "*rows", and rowFor turns them back into parent rows. Grouped
 * keys are recorded in loadedKeys so that reset or clearLoadedKeys can drop those tables from
 * ServerSync.getDataStore().
 */
package app.entity.view;

import android.os.Bundle;
import android.text.TextUtils;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.CacheStore;
import biz.taldarel.lib.ServerSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataRows {
    /**
     * Keys grouped through queryCached; used both to reuse a grouped table and to remove those
     * tables again in clearLoadedKeys.
     */
    public final List loadedKeys;
    public final String separator = "\t";
    public final List columns;
    /**
     * Column name to FieldDef, filled only by addColumn(FieldDef) and emptied by reset.
     */
    public Map columnMap = null;
    public List rows;
    /**
     * Per-row cache of ChildRows built by rowFor, keyed by the summary row object; reset sets it
     * back to null.
     */
    public Map rowMap;
    /**
     * Store that buildGroups and queryCached ask for child tables; null until setListener, so it
     * must be set before grouping.
     */
    public CacheStore listener = null;
    /**
     * Table this one was grouped from; set by buildGroups and walked by countDepth and rowFor.
     */
    public DataRows parent = null;
    public String queryKey = "";
    public String tag = null;
    public Bundle extras = null;
    /**
     * Number of total rows appended by addFakeRow, reported by getHiddenCount and zeroed by reset.
     */
    public int fakeRowCount = 0;


    public DataRows(String queryKey) {
        this();
        this.queryKey = queryKey;
    }

    public DataRows() {
        rows = new ArrayList();
        this.columns = new ArrayList();
        columnMap = new HashMap();
        loadedKeys = new ArrayList<>();
    }

    public static boolean isLocal(String key) {
        return key.startsWith("local");
    }

    /**
     * A key counts as valid only when it lacks the "local" prefix and ServerSync reports a table
     * for it.
     */
    public static boolean isValidKey(String key) {
        return !isLocal(key) && ServerSync.hasTable(key);
    }

    public static List filterEqual(List rows2, String key, String value) {
        return filterRows(rows2, key, value,  false);
    }

    public static List filterNotEqual(List rows2, String key, String value) {
        return filterRows(rows2, key, value,  true);
    }

    /**
     * Always returns a new list, which is empty when the list, key or value is null or the key is
     * empty. A row without the key is skipped in both modes, so the exclusive mode never returns
     * it. For example, with rows {a=1}, {a=2} and {b=1}, filtering on a="1" with exclusive set
     * returns only {a=2}. The class lock is shared with findRow and parseSerialized.
     */
    public static List filterRows(List rows2, String key, String value, Boolean exclusive) {
        List autoRows2;
        synchronized (DataRows.class) {
            autoRows2 = new ArrayList();
            if (!(rows2 == null || key == null || value == null || key.equals(""))) {
                for (Bundle row : (List<Bundle>) rows2) {
                    if (row.containsKey(key)) {
                        String rowValue = row.getString(key);
                        if (!exclusive) {
                            if (value.equals(rowValue)) {
                                autoRows2.add(row);
                            }
                        } else if (!value.equals(rowValue)) {
                            autoRows2.add(row);
                        }
                    }
                }
            }
        }
        return autoRows2;
    }

    /**
     * Counts parent links up to the root, so a table with no parent gives 0 and a summary grouped
     * from it gives 1.
     */
    public int depth() {
        return countDepth(this);
    }

    public DataRows detachParent() {
        this.parent = null;
        return this;
    }

    public String getQueryKey() {
        return this.queryKey;
    }

    public void setQueryKey(String queryKey) {
        this.queryKey = queryKey;
    }

    public Bundle findRowEqual(String key, String value) {
        return findRowIn(this, key, value, false);
    }

    /**
     * A null table gives null rather than an exception.
     */
    public static Bundle findRowIn(DataRows rows2, String key, String value, Boolean exclusive) {
        if (rows2 == null) {
            return null;
        }
        return findRow(rows2.getRows(), key, value, exclusive);
    }

    /**
     * Uses the same rules as filterRows, but returns only the first match in list order, or null
     * when there is none.
     */
    public static synchronized Bundle findRow(List rows2, String key, String value, Boolean exclusive) {
        if (!(rows2 == null || key == null || value == null || key.equals(""))) {
            for (Bundle row : (List<Bundle>) rows2) {
                if (row.containsKey(key)) {
                    String rowValue = row.getString(key);
                    if (!exclusive) {
                        if (value.equals(rowValue)) {
                            return row;
                        }
                    } else if (!value.equals(rowValue)) {
                        return row;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gives the non-empty "rid" cells joined with commas, or "" when no row has one.
     */
    public String getRid() {
        return joinColumn(getRows(), "rid");
    }

    /** Joins the non-empty values of a column with commas. */
    public static String joinColumn(List rows2, String columnKey) {
        StringBuilder builder = new StringBuilder();
        String empty = "";
        if (rows2 != null) {
            for (Bundle row : (List<Bundle>) rows2) {
                if (!row.containsKey(columnKey)) {
                    continue;
                }
                String value = row.getString(columnKey, "");
                if (value.equals("")) {
                    continue;
                }
                // A comma goes only before the second and later values, so rid cells "5", "" and
                // "7" give "5,7".
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(value);
            }
        }
        return builder.length() > 0 ? builder.toString() : empty;
    }


    /**
     * Passes columns both as the source columns to group by and as the summary names, so the
     * summary keeps the source names and groupKeys become the value specs.
     */
    public DataRows query(String group2, String[] columns, String[] groupKeys) {
        return queryCached(group2, columns, columns, groupKeys);
    }

    /**
     * Maps the group's columns to the source grouping columns, its keys to the summary names and
     * its values to the value specs.
     */
    public DataRows queryGroup(ReportGroup group) {
        return queryCached(group.getName(), group.getColumns(), group.getKeys(), group.getValues());
    }

    /**
     * Parses text made of up to three parts split by the group separator:
     * query key, column names and rows. Entries are split by the record
     * separator, cells by the unit separator.
     */
    public boolean parseSerialized(String text) {
        DataRows dataRows = this;
        // The reset runs before the empty check, so even empty text clears the old rows and
        // columns and drops the tables grouped from this one.
        dataRows.reset();
        if (text.length() == 0) {
            return false;
        }
        synchronized (DataRows.class) {
            String[] data = text.split("\u001D");
            int dCount = data.length;
            // The first part replaces queryKey, and any missing part is treated as empty.
            String queryKey2 = dCount >= 1 ? data[0] : "";
            queryKey = queryKey2;
            String columns2 = dCount >= 2 ? data[1] : "";
            String rows2 = dCount >= 3 ? data[2] : "";
            String colName = null;
            if (columns2.length() > 0) {
                for (String name : columns2.split("\u001E")) {
                    if (name.length() != 0) {
                        // A column entry may carry more fields after a unit separator; only the
                        // text before it becomes the column name.
                        if (name.contains("\u001F")) {
                            colName = name.split("\u001F")[0];
                            dataRows.addColumnName(colName);
                        } else {
                            colName = name;
                            dataRows.addColumnName(colName);
                        }
                    }
                }
            } else {
                // The schema is looked up by the queryKey just parsed, so the key has to be
                // assigned before this step.
                dataRows.addColumnsFromSchema();
            }
            // Text without a row part still counts as parsed, leaving columns but no rows.
            if (rows2.length() == 0) {
                return true;
            }
            String[] rowTexts = rows2.split("\u001E");
            dataRows.setRows(new ArrayList(rowTexts.length));
            for (String row : rowTexts) {
                if (row.length() != 0) {
                    // newRow appends the row at once, and its cells are filled in afterwards.
                    Bundle newRow = newRow();

                    // String.split drops trailing empty strings, so empty trailing cells are never
                    // stored, while empty cells in the middle are stored as "".
                    String[] data3 = row.split("\u001F");
                    int colIndex = 0;
                    int length3 = data3.length;
                    while (colIndex < length3) {
                        String cell = data3[colIndex];
                        // Extra cells get a column named by their index; with columns "a" and "b",
                        // the row "x␟y␟z" stores z under a new column "2".
                        if (colIndex >= dataRows.columns.size()) {
                            addColumnName("" + colIndex);
                        }
                        newRow.putString((String) dataRows.columns.get(colIndex), cell);
                        colIndex++;
                    }
                }
            }
            return true;
        }
    }

    public DataRows setTag(String tag2) {
        this.tag = tag2;
        return this;
    }

    public DataRows setRows(List rows2) {
        this.rows = rows2;
        return this;
    }

    /**
     * Appends an empty Bundle to the rows and returns it for the caller to fill.
     */
    public Bundle newRow() {
        Bundle row = new Bundle();
        getRows().add(row);
        return row;
    }

    /**
     * Values map to columns by position, so each value needs a column at its index, or columns.get
     * throws.
     */
    public DataRows addRow(String[] values) {
        Bundle row = newRow();
        for (int i = 0; i < values.length; i++) {
            row.putString((String) this.columns.get(i), values[i]);
        }
        return this;
    }

    public static int countDepth(DataRows dataRows) {
        int i = 0;
        while (dataRows.getParent() != null) {
            i++;
            dataRows = dataRows.getParent();
        }
        return i;
    }

    /**
     * Each cell goes through AppUtils.parseNumber, and the total is rounded once by roundDefault.
     */
    public double sumOf(String columnKey) {
        double sum = 0.0d;
        for (Bundle row : (List<Bundle>) getRows()) {
            sum += AppUtils.parseNumber(row.getString(columnKey));
        }
        return AppUtils.roundDefault(sum);
    }

    public static double sumColumn(List rows2, String columnKey) {
        double sum = 0.0d;
        for (Bundle row : (List<Bundle>) rows2) {
            sum += AppUtils.parseNumber(row.getString(columnKey));
        }
        return AppUtils.roundDefault(sum);
    }

    /**
     * Returns the formatted text rather than a number; a total of exactly zero gives "".
     */
    public String sumColumn(String columnKey) {
        return formatSum(columnKey, false);
    }

    public String formatSum(String columnKey, boolean trimZeros) {
        double sum = sumOf(columnKey);
        if (sum == 0.0d) {
            return "";
        }
        String formatted = AppUtils.formatFixedDefault(sum);
        return trimZeros ? AppUtils.trimTrailingZeros(formatted) : formatted;
    }

    /**
     * The table comes from the data store under queryKey2 and is reset, which also drops the
     * tables grouped from it. Only the listed columns are copied from each source row, in the
     * order given.
     */
    public static DataRows buildTable(String queryKey2, List sourceRows, List columnNames) {
        DataRows result = ServerSync.getDataStore().getOrCreateTable(queryKey2);
        result.reset();
        result.setRows(new ArrayList(sourceRows.size()));
        result.addColumnNames((String[]) columnNames.toArray(new String[columnNames.size()]));
        for (Bundle source : (List<Bundle>) sourceRows) {
            Bundle row = result.newRow();
            for (String columnName : (List<String>) columnNames) {
                row.putString(columnName, source.getString(columnName));
            }
        }
        return result;
    }

    /**
     * Groups the rows by the given columns into a child table; value columns
     * ending in /count, /first or /last are aggregated accordingly, others are summed.
     */
    public final DataRows buildGroups(String extraData, String[] columns2, String[] mapData, String[] sendData) {
        int i;
        // The summary columns are the mapData names, then "*rows", then one column for each value
        // spec.
        DataRows summary = listener.getOrCreateTable(extraData).reset().addColumnNames(mapData).addColumnName("*rows");
        List colNames = new ArrayList();
        for (String name : sendData) {
            // A spec such as "qty/count" adds column "qty" only; plain names are also kept in
            // colNames for the formatting pass at the end.
            if (name.contains("/count") || name.contains("/first") || name.contains("/last")) {
                summary.addColumnName(name.split("/")[0]);
            } else {
                summary.addColumnName(name);
                colNames.add(name);
            }
        }
        // The parent link lets rowFor resolve the "*rows" indices of the summary back to rows of
        // this table.
        summary.parent = this;
        for (i = 0; i < getRows().size(); i++) {
            Bundle summaryRow = findMatchingRow(summary, columns2, mapData, rowAt(i));
            if (summaryRow == null) {
                summaryRow = summary.newRow();
                // Holds the indices of the source rows that fall into this group.
                summaryRow.putIntegerArrayList("*rows", new ArrayList());
                for (int j = 0; j < columns2.length; j++) {
                    // The grouping cells are copied under the summary names, the mapData entry at
                    // the same index.
                    summaryRow.putString(mapData[j], cellValue(i, columns2[j]));
                }
            }
            summaryRow.getIntegerArrayList("*rows").add(Integer.valueOf(i));
            for (String name2 : sendData) {
                // Rewritten for each added source row, so a group of three rows ends with "3".
                if (name2.contains("/count")) {
                    summaryRow.putString(name2.split("/")[0], "" + summaryRow.getIntegerArrayList("*rows").size());
                } else if (name2.contains("/first")) {
                    String key = name2.split("/")[0];
                    // Only the first source row of the group sets the value, which is read from
                    // the source column named before the slash.
                    if (!summaryRow.containsKey(key)) {
                        summaryRow.putString(name2.split("/")[0], cellValue(i, key));
                    }
                } else if (name2.contains("/last")) {
                    String key2 = name2.split("/")[0];
                    // Overwritten by every source row, so the value from the last row in the group
                    // remains.
                    summaryRow.putString(name2.split("/")[0], cellValue(i, key2));
                } else {
                    accumulate(i, summaryRow, name2);
                }
            }
        }
        // The summed columns are reformatted with formatFixedDefault, and names containing
        // "miktar" or "count" also lose their trailing zeros.
        if (colNames.size() > 0) {
            for (Bundle row : (List<Bundle>) summary.getRows()) {
                Iterator<String> it = colNames.iterator();
                while (it.hasNext()) {
                    String name3 = (String) it.next();

                    String amount = AppUtils.formatFixedDefault(AppUtils.parseNumber(row.getString(name3)));

                    if(name3.contains("miktar") || name3.contains("count")) {
                        amount = AppUtils.trimTrailingZeros(amount);
                    }

                    row.putString(name3, amount);
                }
            }
        }
        return summary;
    }

    public List getRowsBy(String key, String valueData) {
        return filterEqual(getRows(), key, valueData);
    }

    public DataRows putExtra(String key, String value) {
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        this.extras.putString(key, value);
        return this;
    }

    public String getExtra(String key) {
        if (this.extras == null) {
            return "";
        }
        return this.extras.getString(key, "");
    }

    /**
     * Adds cell i of the source row to the running total held in the summary row and stores the
     * sum as formatTrimmedDefault text.
     */
    public final void accumulate(int i, Bundle newRow, String name) {
        String total = newRow.getString(name);
        String value = cellValue(i, name);
        newRow.putString(name, AppUtils.formatTrimmedDefault(AppUtils.parseNumber(total) + AppUtils.parseNumber(value)));
    }

    /**
     * Searches the summary rows from last to first. A source row with a null in any grouping
     * column matches nothing, so it starts its own group. With no grouping columns, the most
     * recent summary row matches, so all rows end up in one group.
     */
    public final Bundle findMatchingRow(DataRows summary, String[] columns2, String[] sendData, Bundle row) {
        for (int k = summary.getRows().size() - 1; k > -1; k--) {
            Bundle summaryRow2 = summary.rowAt(k);
            boolean found = true;
            int l = 0;
            while (true) {
                if (l >= columns2.length) {
                    break;
                } else if (row.getString(columns2[l]) == null || !row.getString(columns2[l]).equals(summaryRow2.getString(sendData[l]))) {
                    found = false;
                    break;
                } else {
                    l++;
                }
            }
            if (found) {
                return summaryRow2;
            }
        }
        return null;
    }

    public DataRows queryCached(String key, String[] columns2, String[] mapData, String[] sendData) {
        if (key == null || key.length() == 0) {
            // With no key given, one is built from the arguments; queryKey "sales", columns {"a"},
            // mapData {"a"} and sendData {"q"} give "salesGaTaVq".
            key = queryKey + "G" + TextUtils.join("", columns2) + "T" + TextUtils.join("", mapData) + "V" + TextUtils.join("", sendData);
        }

        // Each key is grouped only once. Later calls return the stored table until clearLoadedKeys
        // or reset runs, or until another table has grouped under the same key.
        DataRows grouped = listener.getTable(key);
        if (loadedKeys.contains(key) && grouped != null && grouped.parent == this) {
            return grouped;
        }

        // The key is recorded before grouping, so clearLoadedKeys will also drop the table
        // buildGroups is about to fill.
        loadedKeys.add(key);

        return buildGroups(key, columns2, mapData, sendData);
    }

    public DataRows clearLoadedKeys() {
        for (Iterator it = loadedKeys.iterator(); it.hasNext(); ) {
            // Removes each grouped table from ServerSync.getDataStore(), which is a separate store
            // from listener.
            ServerSync.getDataStore().removeById((String) it.next());
        }
        loadedKeys.clear();
        return this;
    }

    /**
     * Leaves queryKey, tag and parent unchanged. Any exception stops the remaining steps but still
     * returns this, so chained calls go on.
     */
    public DataRows reset() {
        try {
            this.fakeRowCount = 0;
            this.extras = null;
            this.rowMap = null;
            getRows().clear();
            this.columns.clear();
            this.columnMap.clear();
            clearLoadedKeys();
            return this;
        } catch (Exception ex) {
            return this;
        }
    }

    /**
     * Registers the column name and keeps the FieldDef in columnMap under the same key.
     */
    public DataRows addColumn(FieldDef field) {
        addColumnName(field.getKey());
        this.columnMap.put(field.getKey(), field);
        return this;
    }


    /**
     * A duplicate name is ignored, so each column keeps the position where it was first added.
     */
    public DataRows addColumnName(String name) {
        if (!this.columns.contains(name)) {
            this.columns.add(name);
        }
        return this;
    }

    public DataRows addColumnNames(String[] names) {
        for (String name : names) {
            addColumnName(name);
        }
        return this;
    }

    /**
     * Adds the unlocked fields of the request found for queryKey, in field order, and adds nothing
     * when no request matches.
     */
    public final void addColumnsFromSchema() {
        RecordForm recordMethod = ServerSync.findRequest(getQueryKey());
        if (recordMethod == null) {
            return;
        }
        Iterator it = recordMethod.getFields().iterator();
        while (it.hasNext()) {
            FieldDef field = (FieldDef) it.next();
            if (!field.isLocked()) {
                addColumnName(field.getKey());
            }
        }
    }

    public Bundle newFakeRow(String columnName) {
        return newFakeRow(new String[]{columnName});
    }

    public Bundle newFakeRow(String[] columnNames) {
        return addFakeRow(columnNames, AppUtils.defaultDecimals);
    }


    public Bundle newFakeRow(String columnName, int fractionDigits) {
        return addFakeRow(new String[]{columnName}, fractionDigits);
    }

    /**
     * A digit count of -2 means the default number of decimals. Each listed column gets the total
     * that BundleTotals computes over this table.
     */
    public Bundle addFakeRow(String[] columnNames, int fractionDigits) {
        if (fractionDigits == -2) {
            fractionDigits = AppUtils.defaultDecimals;
        }
        BundleTotals totals = new BundleTotals(this, columnNames);
        Bundle row = new Bundle();
        for (String columnName : columnNames) {
            row.putString(columnName, AppUtils.formatTrimmed(totals.getTotal(columnName), fractionDigits));
        }
        // The flags mark a total row, apart from the real data rows.
        row.putBoolean("*fake", true);
        row.putBoolean("*nope", true);
        // The total row joins the ordinary row list, so sumOf, joinColumn and the filters also see
        // it.
        getRows().add(row);
        this.fakeRowCount++;
        return row;
    }

    public void setListener(CacheStore cb) {
        this.listener = cb;
    }

    /**
     * Copies only the column names and rows; queryKey, parent, listener, extras, tag, columnMap
     * and fakeRowCount start fresh. Bundle.putAll copies entries, not the objects they refer to,
     * so a "*rows" list stays shared between the two rows.
     */
    @Override
    public DataRows clone() {
        DataRows result = new DataRows();
        Iterator it = getColumns().iterator();
        while (it.hasNext()) {
            result.addColumnName((String) it.next());
        }
        result.setRows(new ArrayList(size()));
        Iterator it2 = getRows().iterator();
        while (it2.hasNext()) {
            Bundle b = new Bundle();
            b.putAll((Bundle) it2.next());
            result.getRows().add(b);
        }
        return result;
    }

    public int size() {
        return getRows().size();
    }

    /**
     * An index at or past the end gives null.
     */
    public Bundle rowAt(int idx) {
        return getRows().size() > idx ? (Bundle) getRows().get(idx) : null;
    }

    /**
     * A column index out of range gives "" instead of throwing.
     */
    public String cellAt(int row, int column) {
        String columnName;

        if (column < 0) {
            return "";
        }
        if (column >= this.columns.size()) {
            return "";
        }

        columnName = (String) this.columns.get(column);

        return cellValue(row, columnName);
    }

    /**
     * Gives "" for a row index out of range, a null column name, a null row or a missing key, so
     * callers never get null.
     */
    public String cellValue(int row, String columnName) {

        Bundle r;

        if (row < 0) {
            return "";
        }
        if (row >= size()) {
            return "";
        }
        if (columnName == null) {
            return "";
        }
        r = (Bundle) getRows().get(row);
        if (r == null) {
            return "";
        }
        if (r.containsKey(columnName)) {
            return r.getString(columnName, "");
        }
        return "";
    }

    /** Returns the parent rows that were grouped into the given row, cached per row. */
    public ChildRows rowFor(Bundle row) {
        if (this.rowMap == null) {
            this.rowMap = new HashMap();
        }
        // The map is created before this check, so even a null row leaves rowMap non-null.
        if (row == null) {
            return null;
        }
        if (this.rowMap.containsKey(row)) {
            return (ChildRows) this.rowMap.get(row);
        }

        ChildRows data = new ChildRows();
        // The result is cached before it is filled, so later calls for the same row return the
        // same ChildRows until reset.
        this.rowMap.put(row, data);
        data.setParent(this.parent);

        // With no parent, or no "*rows" list, an empty ChildRows is returned and stays cached.
        if (this.parent == null) {
            return data;
        }

        List rowIds = row.getIntegerArrayList("*rows");
        if (rowIds == null) {
            return data;
        }
        Iterator it = rowIds.iterator();
        while (it.hasNext()) {
            // Each stored index is looked up in the parent with rowAt, so an index past the
            // parent's end adds null.
            data.getItems().add(this.parent.rowAt(((Integer) it.next()).intValue()));
        }
        return data;
    }

    public List getColumns() {
        return this.columns;
    }

    /**
     * Creates the list lazily, so a null passed to setRows is replaced by an empty list on the
     * next access.
     */
    public List<Bundle> getRows() {
        if (this.rows == null) {
            this.rows = new ArrayList();
        }
        return this.rows;
    }

    public int getHiddenCount() {
        return fakeRowCount;
    }

    public String getTag() {
        return tag;
    }

    public DataRows getParent() {
        return this.parent;
    }

    // the callers' names for the members above; getError/setStatus and the processed mark are the tag,
    // which loadResult overrides set once they have post-processed the rows
    public String getError() { return getTag(); }

    public DataRows setStatus(String status) { return setTag(status); }

    public String getProcessedMark() { return getTag(); }

    public DataRows setProcessedMark(String mark) { return setTag(mark); }


    public int getRowCount() { return size(); }

    public int rowCount() { return size(); }

    public int getCount() { return size(); }

    public Bundle getRow(int idx) { return rowAt(idx); }

    public Bundle getBundle(int idx) { return rowAt(idx); }

    public Bundle getRowBundle(int idx) { return rowAt(idx); }

    public Bundle getBundleAt(int idx) { return rowAt(idx); }

    public List getBundles() { return getRows(); }

    public String getValue(int row, String columnName) { return cellValue(row, columnName); }

    public String getString(int row, String columnName) { return cellValue(row, columnName); }

    public String getValueAt(int row, String columnName) { return cellValue(row, columnName); }

    public String getStringAt(int row, String columnName) { return cellValue(row, columnName); }

    public String getCell(int row, String columnName) { return cellValue(row, columnName); }

    public String getCell(int row, int column) { return cellAt(row, column); }

    public DataRows addRowValues(String[] values) { return addRow(values); }

    public DataRows setColumns(String[] names) { return addColumnNames(names); }

    public DataRows addColumn(String name) { return addColumnName(name); }

    public DataRows setKeys(String[] names) { return addColumnNames(names); }

    public Bundle addTotalRow(String[] columnNames) { return newFakeRow(columnNames); }

    public Bundle addTotalRow(String columnName, int fractionDigits) { return newFakeRow(columnName, fractionDigits); }

    public static List filter(List rows2, String key, String value, boolean exclusive) { return filterRows(rows2, key, value, exclusive); }

    public static Bundle findMatch(List rows2, String key, String value, boolean exclusive) { return findRow(rows2, key, value, exclusive); }

    public static Bundle findMatching(List rows2, String key, String value, boolean exclusive) { return findRow(rows2, key, value, exclusive); }

    public static List filterEquals(List rows2, String key, String value) { return filterEqual(rows2, key, value); }

    public static List filterNotEquals(List rows2, String key, String value) { return filterNotEqual(rows2, key, value); }

    public static String joinValues(List rows2, String columnKey) { return joinColumn(rows2, columnKey); }

    public List filterRowsEqual(String key, String value) { return getRowsBy(key, value); }

    public List getRowsWhere(String key, String value) { return getRowsBy(key, value); }

    public List select(String key, String value) { return getRowsBy(key, value); }

    public List findRows(String key, String value) { return getRowsBy(key, value); }

    public Bundle find(String key, String value) { return findRowEqual(key, value); }

    public Bundle findRow(String key, String value) { return findRowEqual(key, value); }

    public Bundle findBundle(String key, String value) { return findRowEqual(key, value); }

    public Bundle getRowByValue(String key, String value) { return findRowEqual(key, value); }

    public String getRids() { return getRid(); }

    public String getTableName() { return getQueryKey(); }

    public void setName(String name) { setQueryKey(name); }

    public DataRows putString(String key, String value) { return putExtra(key, value); }

    /**
     * Same as query: columns serve both as the source grouping columns and as the summary names.
     */
    public DataRows groupBy(String key, String[] columns, String[] groupKeys) { return query(key, columns, groupKeys); }

    public DataRows groupBy(String key, String[] columns2, String[] mapData, String[] sendData) { return queryCached(key, columns2, mapData, sendData); }

    /**
     * Returns the cached ChildRows from rowFor, not a fresh copy.
     */
    public ChildRows copyForRow(Bundle row) { return rowFor(row); }

    public ChildRows getGroup(Bundle row) { return rowFor(row); }
}
