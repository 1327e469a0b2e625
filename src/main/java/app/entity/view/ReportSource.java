/*
 * Holds one chart source: a name, its columns, a chart type and a title. ReportConfig uses the
 * name to find the rows, the first column as labels, the other columns as values and the type to
 * choose a bar or pie chart.
 */
package app.entity.view;

public class ReportSource {

    public int type;
    public final String[] columns;
    public final String name;
    public final String title;

    public ReportSource(String name, String[] allColumns, int type, String title) {
        this.name = name;
        this.columns = allColumns;
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String[] getColumns() {
        return columns;
    }

    public String getName() {
        return name;
    }

    /**
     * An empty title yields the caller's default; a null title throws, because equals is called on
     * it.
     */
    public String getTitleOrDefault(String defaultTitle) {
        return title.equals("")? defaultTitle : title;
    }
}
