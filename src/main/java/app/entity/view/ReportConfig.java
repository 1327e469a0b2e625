/*
 * Draws charts with the Google Charts library inside an HTML template read from the "chart.html"
 * asset. fill walks the form's tabs and finds each tab's rows. For each tab it appends script
 * that builds a data table and a bar or pie chart. The full script then replaces the "#DRAW#"
 * marker in the template. Text goes into the script through jsText, and numbers go through
 * jsNumber.
 */
package app.entity.view;

import biz.taldarel.caferestoran.R;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

public class ReportConfig extends WebView {

    /**
     * The template text is null until the first getChartHtml call, then shared by every instance.
     */
    public static String chartTemplate = null;

    public ReportConfig(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The charts are built by script, so JavaScript must be on.
        getSettings().setJavaScriptEnabled(true);
        requestFocusFromTouch();
    }

    /**
     * Builds the chart script from the data sources of the transaction and loads it.
     * Bar (type 1) and pie (type 2) charts are supported.
     * @param transaction containing all necessary data
     */
    public ReportConfig fill(RecordForm transaction) {
        // Stays true until some source with rows is drawn; it decides whether the placeholder is
        // cleared and whether no_data is shown.
        boolean empty = true;
        DataRows data = null;
        StringBuilder chart = new StringBuilder();

        for (ReportSource source : (List<ReportSource>) transaction.getTabs()) {
            // "*group" uses resolveResult, "*table" uses loadResult, and any other non-empty name
            // is looked up in the data store. An empty name keeps the previous source's data and
            // writes no new table, so its chart draws the previous script "data" variable.
            if (source.getName().equals("*group")) {
                data = transaction.resolveResult();
            } else if (source.getName().equals("*table")) {
                data = transaction.loadResult();
            } else if (!source.getName().equals("")) {
                data = ServerSync.getDataStore().getTable(source.getName());
            }

            if (data == null) {
                continue;
            }
            // Fake rows are not counted, and at most 20 rows are drawn: 25 real rows become 20,
            // with first_20_rows as the default title.
            int max = data.size() - data.getHiddenCount();
            String defaultTitle = "";
            if (max > 20) {
                max = 20;
                defaultTitle = getContext().getString(R.string.first_20_rows);
            }
            if (!source.getName().equals("")) {
                // The header row holds field captions; in each data row the first column is a text
                // label and the rest are numbers.
                chart.append("var data = google.visualization.arrayToDataTable([");

                chart.append("[");
                boolean first = true;
                for (String col : source.getColumns()) {
                    if (first) {
                        first = false;
                    } else {
                        chart.append(",");
                    }
                    chart.append("\"");
                    chart.append(jsText(transaction.findField(col).getCaption().replace("\"", " ")));
                    chart.append("\"");
                }
                chart.append("],");

                for (int i = 0; i < max; i++) {
                    chart.append("[");
                    first = true;
                    for (String col : source.getColumns()) {
                        if (first) {
                            first = false;
                            // Labels are cut to 8 characters, so "Warehouse North" becomes
                            // "Warehous".
                            String v = data.cellValue(i, col).replace("\"", " ");
                            if (v.length() > 8) {
                                v = v.substring(0, 8);
                            }
                            chart.append("\"");
                            chart.append(jsText(v));
                            chart.append("\"");
                        } else {
                            chart.append(",");
                            // Cells that are not numeric become null in the script.
                            chart.append(jsNumber(data.cellValue(i, col)));
                        }
                    }
                    chart.append("]");
                    // Commas go only between rows, so the array has no trailing comma.
                    if (i + 1 < max) {
                        chart.append(",");
                    }
                }
                chart.append("]);");
            }

            // A source with no rows adds nothing beyond its data table.
            if (max != 0) {
                if (empty) {
                    // The placeholder text is cleared only before the first chart.
                    chart.append("document.getElementById('main').innerText = '';");
                }

                // parameters
                if (source.getType() == 1) {
                    chart.append("var barchart_options = {");
                    if (!source.getTitleOrDefault(defaultTitle).equals("")) {
                        chart.append("title: '");
                        chart.append(jsText(source.getTitleOrDefault(defaultTitle)));
                        chart.append("',");
                    }
                    chart.append("chartArea: { width: '65%' },");
                    // The width follows the main element, and the height is 35 per row, so 12 rows
                    // give 420.
                    chart.append("width: main.clientWidth,");
                    chart.append("height: ");
                    chart.append(max);
                    chart.append(" * 35,");
                    // With only a label and one value column, the legend is hidden.
                    if (source.getColumns().length < 3) {
                        chart.append("legend:'none'");
                    }
                    chart.append("};");

                    // create & draw
                    chart.append("var barchart = new google.visualization.BarChart(newDiv());");
                    chart.append("barchart.draw(data, barchart_options);");

                } else if (source.getType() == 2) {

                    chart.append("var pieChart_options = {");
                    if (!source.getTitleOrDefault(defaultTitle).equals("")) {
                        chart.append("title: '");
                        chart.append(jsText(source.getTitleOrDefault(defaultTitle)));
                        chart.append("',");
                    }
                    // wid and hei are not set here, so the template must define them.
                    chart.append("width: wid,");
                    chart.append("height: hei");
                    chart.append("};");

                    // create & draw
                    chart.append("var pieChart = new google.visualization.PieChart(newDiv());");
                    chart.append("pieChart.draw(data, pieChart_options);");
                }
                empty = false;
            }
        }
        if (empty) {
            chart.append("document.getElementById('main').innerText = '");
            chart.append(getContext().getString(R.string.no_data));
            chart.append("';");
        }
        String template = getChartHtml();
        // The base URL is null; the word "waiting" in the template is replaced by the localized
        // string.
        loadDataWithBaseURL(null, template.replace("waiting", getContext().getString(R.string.waiting)).replace("#DRAW#", chart.toString()), "text/html", "utf-8", null);
        return this;
    }

    private static String jsText(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
                        sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    private static String jsNumber(String value) {
        // A comma counts as a decimal point, so "1,5" becomes 1.5 and "1,234.5" becomes "1.234.5",
        // which gives null; an empty value also gives null.
        String v = value.replace(",", ".").trim();
        if (v.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
            return v;
        }
        return "null";
    }

    public String getChartHtml() {
        if (chartTemplate == null) {
            chartTemplate = AppUtils.readAssetText(getContext(), "chart.html");
        }
        return chartTemplate;
    }

}
