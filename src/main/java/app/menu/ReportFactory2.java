/*
 * Builds the app's reporting screens as preconfigured RecordForm objects, one static factory per
 * report, along with the shared helpers those forms call. Each factory sets the form's name, query
 * name, display fields and filter fields through chained setters, then calls resolveMultiValues
 * after every filter is registered. Many forms override loadResult to reshape the rows from
 * super.loadResult: they relabel columns, turn payment-type text into columns, drop a possibly
 * cut-off last order, and append a total row through the apply/add helper chain. Several factories
 * reuse another factory's form and only rename it and change filter defaults, and overridden
 * methods that branch on getName depend on those exact names. Forms that override
 * onListenerAttached start printReport, which either prints at once through printToDevice or first
 * syncs the printer tables.
 */
package app.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import biz.taldarel.caferestoran.R;
import biz.taldarel.caferestoran.adapterBestSeller;
import biz.taldarel.caferestoran.adapterCustomerSales;
import biz.taldarel.caferestoran.adapterDailySales;
import biz.taldarel.caferestoran.adapterInvoice1;
import biz.taldarel.caferestoran.adapterInvoice2;
import biz.taldarel.caferestoran.adapterOrderList;
import biz.taldarel.caferestoran.adapterOrdersToBeDelivered;
import biz.taldarel.caferestoran.adapterSalesExpenses;
import biz.taldarel.caferestoran.adapterTable;
import biz.taldarel.caferestoran.adapterTableOpenOrderList;
import biz.taldarel.caferestoran.main;
import biz.taldarel.caferestoran.printSettingsActivity;
import biz.taldarel.caferestoran.reportDetailActivity;
import biz.taldarel.caferestoran.reportDiscountDetailActivity;
import biz.taldarel.caferestoran.reportQueryDetailActivity;
import biz.taldarel.caferestoran.reportTaxRateDetailActivity;
import biz.taldarel.caferestoran.salesExpensesDetailActivity;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

import app.entity.view.BluetoothPrinter;
import app.entity.view.DataRows;
import app.entity.view.DateRanges;
import app.entity.view.ReportFilter;
import app.entity.view.FieldDef;
import app.entity.view.NetPrinter;
import app.entity.view.RecordForm;
import app.entity.view.ReportActivity;
import app.entity.view.ReportGroup;
import app.entity.view.ReportSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Declared abstract and holding only static members, it serves as a namespace of report factories
 * and helpers that is used through the class name rather than instantiated.
 */
public abstract class ReportFactory2 {

    /**
     * Builds the delivery-person sales report. It has one row per delivery person and payment
     * type, with both names joined into ack, and a total row at the end. The start date defaults
     * to the start of today as computed when the factory runs. The payment type filter sits in
     * group "b", apart from the date filters in group "a", and the form has viewing, editing,
     * adding and deleting turned off.
     */
    public static RecordForm deliveryPersonReport(Context context) {
        RecordForm form = new RecordForm("cafOrderRepDelPT") {
            @Override
            public DataRows loadResult() {
                // super.loadResult may return null or a result that carries an error. Both are
                // returned as they are, because rows are only rewritten after a successful load.
                DataRows result = super.loadResult();
                if (result != null && result.getError() == null) {
                    // Each Bundle of the result is changed in place rather than copied, so the
                    // rewritten ack is part of the returned result.
                    for (Bundle row : (List<Bundle>) result.getRows()) {
                        // ack joins the two values with a line break. For delivery_person "D1" and
                        // payment_type "Cash", ack becomes "D1", a new line, then "Cash".
                        row.putString("ack", row.getString("delivery_person") + "\n" + row.getString("payment_type"));
                    }

                    // A total row is added only when at least one row exists. It sums quantity and
                    // amount, and its ack gets the localized total label.
                    result = applyAckTotal(result, context);
                }
                return result;
            }
        }.setTitle(context.getString(R.string.delivery_person_sales_report)).setFooter(context.getString(R.string.touch_the_lines_for_more_details)).setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(1).setListable(false).setSearchText(adapterTableOpenOrderList.class.getName())
                .setAutoSave(true).setHideEmpty(true)
                .setQueryName("cafodr")
                .addField(new FieldDef("ack").setSourceColumn("deliveryPerson").setType("VarChar").setRequired(true).setLabel(context.getString(R.string.delivery_person)))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfToday()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("b_cafOdemeTurleri_rid").setGroupKey("b").setSourceParam("cafOdemeTurleri_rid").setLabel(context.getString(R.string.payment_type)).setType("Int").setLookup("cafPaymentTypeList").setControl("dMultiSelectView"))
        ;
        // Called last, after all addField and addMultiSelectField calls. Every factory in this
        // file keeps the same order.
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the device sales report. Each row is a device model and user, joined into ack, with
     * summed quantity and amount and a total row at the end. Tapping a row opens
     * reportQueryDetailActivity with ack as its title field. The *table tab shows ack, quantity
     * and amount, and the customer and category filters narrow the query.
     */
    public static RecordForm deviceOrderReport(Context context) {
        RecordForm form = new RecordForm("cafOrderDevice") {
            @Override
            public void onListenerAttached(BaseActivity activity) {
                // The base attachment handling runs first. After that, every listener attachment
                // triggers printReport, which prints or shows a no-data toast when the result is
                // empty.
                super.onListenerAttached(activity);
                printReport(activity, this);
            }

            @Override
            public DataRows loadResult() {
                DataRows result = super.loadResult();
                if (result != null && result.getError() == null) {
                    for (Bundle row : (List<Bundle>) result.getRows()) {
                        // getString with a default gives "" for a missing or null value, so a row
                        // lacking model or uUsr still gets ack. Model "M" with no uUsr gives "M "
                        // with a trailing space. Any exception is swallowed, so one bad row does
                        // not stop the loop.
                        try {
                            row.putString("ack", row.getString("model", "") + " " + row.getString("uUsr", ""));
                        } catch (Exception e) {/**/}
                    }
                    // The total row is added right after relabeling, so its ack carries the total
                    // label instead of a model and user.
                    return applyAckTotal(result, context);
                }
                return result;
            }
        }.setFooter(context.getString(R.string.touch_the_lines_for_more_details)).setCompact(true)
                .setTitle(context.getString(R.string.device_sales_report))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setPageSize(1).setSearchText(ReportActivity.class.getName())
                .setActivityClass(reportQueryDetailActivity.class.getName()).putExtra("titleField", "ack").setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"ack", "quantity", "amount"}, 1, ""))
                .setQueryName("cafodr")
                .addField(new FieldDef("model").setHidden(true).setType("VarChar"))
                .addField(new FieldDef("uUsr").setHidden(true).setType("VarChar"))
                .addField(new FieldDef("ack").setLabel(context.getString(R.string.device)).setRequired(true).setSourceColumn("month").setType("VarChar"))
                .addField(new FieldDef("quantity").setSummable(true).setLabel(context.getString(R.string.quantity)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfToday()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setDefaultValue("").setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_masItems_rid").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
                .addMultiSelectField(new FieldDef("h_cafUrunTurleri_rid").setGroupKey("h").setSourceParam("cafUrunTurleri_rid").setLabel(context.getString(R.string.categories)).setType("Int").setControl("dMultiSelectView").setLookup("cafCategoryList"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds a discount detail form with no overridden behavior. Each row has the product in ack
     * and a discount sum. Its date, year and month filters are registered with control "None" and
     * no default, so this factory gives them no value of its own. Caching is turned off.
     */
    public static RecordForm discountDetailsReport(Context context) {
        RecordForm form = new RecordForm("cafDiscountDetailsReport");
        form.setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(1).setListable(false).setSearchText(ReportActivity.class.getName())
                .setAutoSave(true).setQueryName("dr").setCacheable(false)
                .addField(new FieldDef("ack").setGroupKey("c").setLabel(context.getString(R.string.product)).setRequired(true).setType("VarChar"))
                .addField(new FieldDef("sumDiscount").setGroupKey("").setAlign(Gravity.END).setLabel(context.getString(R.string.discount)).setType("Decimal"))
                .addMultiSelectField(new FieldDef("date").setLabel(context.getString(R.string.date)).setType("DateTime").setControl("None"))
                .addMultiSelectField(new FieldDef("year").setLabel(context.getString(R.string.year)).setType("Int").setControl("None"))
                .addMultiSelectField(new FieldDef("month").setLabel(context.getString(R.string.month)).setType("Int").setControl("None"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the floor and table sales report. Rows are grouped by the hidden floor field through
     * one ReportGroup step, and each line shows table name, quantity and amount, matching the
     * *group tab. The start date defaults to DateRanges.today(). Tapping a row opens
     * reportDetailActivity with tableName as its title field.
     */
    public static RecordForm floorsAndTablesReport(Context context) {
        RecordForm form = new RecordForm("cafOrderRepFloorsAndTables");
        form.setTitle(context.getString(R.string.floor_Sales_Report))
                .setFooter(context.getString(R.string.touch_the_lines_for_more_details))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setPageSize(1).setSearchText(ReportActivity.class.getName())
                .setActivityClass(reportDetailActivity.class.getName()).putExtra("titleField", "tableName").setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*group", new String[]{"tableName", "quantity", "amount"}, 1, ""))
                .setQueryName("cafodr")
                .addField(new FieldDef("floor").setType("VarChar").setHidden(true))
                .addField(new FieldDef("tableName").setSourceColumn("name").setType("VarChar").setLabel(context.getString(R.string.floor)).setRequired(true))
                .addField(new FieldDef("quantity").setLabel(context.getString(R.string.quantity)).setSummable(true).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setDefaultValue("").setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_masItems_rid").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
                .addStep(new ReportGroup(null, new String[]{"floor"}, new String[]{"tableName"}, new String[]{"quantity", "amount"}))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the hourly sales report. Time slots are in ack, with quantity and amount and a total
     * row. Start and end both default to DateRanges.today(), and changing the start date copies it
     * into the end date.
     */
    public static RecordForm hourlySalesReport(Context context) {
        RecordForm form = new RecordForm("cafHourlySalesReport") {
            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                // Null and error results skip the total. A successful one gets a total row over
                // quantity and amount, labeled in ack.
                if (dr == null || dr.getError() != null) return dr;
                dr = applyAckTotal(dr, context);
                return dr;
            }
        }.setTitle(context.getString(R.string.hourly_sales_report))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(1).setListable(false).setSearchText(ReportActivity.class.getName())
                .setAutoSave(true).setQueryName("dr").setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"ack", "quantity", "amount"}, 1, ""))
                .addField(new FieldDef("ack").setGroupKey("").setRequired(true).setLabel(context.getString(R.string.time)).setType("VarChar"))
                .addField(new FieldDef("quantity").setSummable(true).setGroupKey("").setAlign(Gravity.END).setLabel(context.getString(R.string.quantity)).setType("Decimal"))
                .addField(new FieldDef("amount").setGroupKey("").setAlign(Gravity.END).setLabel(context.getString(R.string.amount)).setWidth(AppUtils.spToPx(context, 70)).setType("Decimal"))
                .addMultiSelectField(new FieldDef("date1").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
        ;
        form.resolveMultiValues(context);
        // date1 is registered in the chain above, so findFilter finds it. The listener is attached
        // after resolveMultiValues, as the last step of the factory.
        form.findFilter("date1").setChangeListener(new FieldDef.FieldChangeListener() {
            @Override
            public void onChanged(FieldDef field) {
                // Any change of the start date writes the same value into the end date's control,
                // so both bounds match right after a start change. getControl may return null, and
                // then nothing is copied.
                ReportFilter date2 = form.findFilter("date2").getControl();
                if (date2 != null) date2.setValue(field.getValue());
            }
        });
        return form;
    }

    /**
     * Builds invoice list 1 with no overridden behavior. Each row shows date, invoice id, amount,
     * tax and the customer's contact fields, and pType is kept hidden. Filters are date range,
     * invoice id and customer; the customer filter sends masItems_rid.
     */
    public static RecordForm invoiceList1Report(Context context) {
        RecordForm form = new RecordForm("cafInvoiceList1");
        form.setTitle(context.getString(R.string.invoice_list) + " 1")
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false)
                .setSearchText(adapterInvoice1.class.getName())
                .setQueryName("cafodr")
                .setAutoSave(true)
                .addField(new FieldDef("oDate").setLabel(context.getString(R.string.date)).setSearchable(true).setType("DateTime"))
                .addField(new FieldDef("invoiceId").setLabel(context.getString(R.string.invoice_id)).setType("Int"))
                .addField(new FieldDef("amount").setRequired(true).setSearchable(true).setAlign(Gravity.END).setLabel(context.getString(R.string.amount)).setType("Decimal"))
                .addField(new FieldDef("tax").setLabel(context.getString(R.string.tax)).setType("Decimal"))
                .addField(new FieldDef("pType").setHidden(true))
                .addField(new FieldDef("customer").setLabel(context.getString(R.string.customer)).setType("VarChar"))
                .addField(new FieldDef("phone1").setLabel(context.getString(R.string.phone1)).setType("VarChar"))
                .addField(new FieldDef("address").setLabel(context.getString(R.string.address)).setType("VarChar"))
                .addField(new FieldDef("extraInf").setLabel(context.getString(R.string.customer_extra_informations)).setType("VarChar"))
                .addMultiSelectField(new FieldDef("date1").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("invoiceId").setLabel(context.getString(R.string.invoice_id)).setType("Int").setControl("dNumberView"))
                .addMultiSelectField(new FieldDef("customer").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds invoice list 2, which shows invoice lines with product, quantity, price and line
     * amount. Each payment listed in pType is split out into its own Decimal column.
     */
    public static RecordForm invoiceList2Report(Context context) {
        RecordForm form = new RecordForm("cafInvoiceList2") {
            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // trimRows sets the status and, for results of 10000 rows or more, drops the last
                // order. This runs before payment columns are built, so dropped rows never add
                // columns.
                trimRows(dr);
                // The row count does not change in this loop. Only columns, form fields and row
                // values are added.
                for (int i = 0; i < dr.getRowCount(); i++) {
                    Bundle row = dr.getRow(i);

                    // pType holds one payment per line in the form name:value. Trimming first
                    // removes outer line breaks, and blank inner lines are skipped below.
                    // "Cash:10\nCard:5" gives two entries.
                    String[] paymentTypes = row.getString("pType", "").trim().split("\n");
                    for (String s : paymentTypes) {
                        if (s.trim().equals("")) continue;
                        // Splitting "Cash:10" gives "Cash" and "10". An entry without a colon has
                        // one part and is skipped, and any text after a second colon is ignored.
                        String[] st = s.split(":");
                        if (st.length < 2) continue;
                        String columnName = st[0];
                        // findField is checked first, so each payment name becomes a Decimal field
                        // of the form only once, even across later loads of the same form.
                        if (findField(columnName) == null)
                            addField(new FieldDef(columnName).setType("Decimal"));
                        // The result also needs the column in its column list. The check keeps it
                        // from being added twice when several rows share a payment name.
                        if (!dr.getColumns().contains(columnName)) dr.addColumn(columnName);
                        // The amount is stored as text under the payment name, so the earlier
                        // example gives the row Cash "10" and Card "5".
                        row.putString(columnName, st[1]);
                    }
                }
                return dr;
            }
        }.setTitle(context.getString(R.string.invoice_list) + " 2")
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false)
                .setSearchText(adapterInvoice2.class.getName())
                .setQueryName("cafodr")
                .setAutoSave(true)
                .addField(new FieldDef("oDate").setLabel(context.getString(R.string.date)).setType("DateTime"))
                .addField(new FieldDef("invoiceId").setLabel(context.getString(R.string.invoice_id)).setType("Int"))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal"))
                .addField(new FieldDef("tax").setLabel(context.getString(R.string.tax)).setType("Decimal"))
                .addField(new FieldDef("pType").setLabel(context.getString(R.string.payment_type)).setType("VarChar"))
                .addField(new FieldDef("customer").setLabel(context.getString(R.string.customer)).setType("VarChar"))
                .addField(new FieldDef("phone1").setLabel(context.getString(R.string.phone1)).setType("VarChar"))
                .addField(new FieldDef("address").setLabel(context.getString(R.string.address)).setType("VarChar"))
                .addField(new FieldDef("extraInf").setLabel(context.getString(R.string.customer_extra_informations)).setType("VarChar"))
                .addField(new FieldDef("discount").setLabel(context.getString(R.string.discount)).setType("Decimal"))
                .addField(new FieldDef("product").setLabel(context.getString(R.string.product)).setType("VarChar"))
                .addField(new FieldDef("description").setLabel(context.getString(R.string.description)).setType("VarChar"))
                .addField(new FieldDef("quantity").setSummable(true).setLabel(context.getString(R.string.quantity)).setType("Decimal"))
                .addField(new FieldDef("price").setSummable(true).setLabel(context.getString(R.string.price)).setType("Decimal"))
                .addField(new FieldDef("lineAmount").setLabel(context.getString(R.string.amount)).setType("Decimal"))
                .addMultiSelectField(new FieldDef("date1").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("invoiceId").setLabel(context.getString(R.string.invoice_id)).setType("Int").setControl("dNumberView"))
                .addMultiSelectField(new FieldDef("customer").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds invoice list 3: date, invoice id, tax and amount per invoice, with a total row. It
     * prints when a listener attaches and retitles itself on resume.
     */
    public static RecordForm invoiceList3Report(Context context) {
        RecordForm form = new RecordForm("cafInvoiceList3") {
            @Override
            public void onResume() {
                super.onResume();
                // On every resume the title set in the chain is replaced by
                // ServerSync.getProjectAck().
                setTitle(ServerSync.getProjectAck());
            }

            @Override
            public void onListenerAttached(BaseActivity activity) {
                super.onListenerAttached(activity);
                printReport(activity, this);
            }

            @Override
            public DataRows loadResult() {
                DataRows result = super.loadResult();
                // Successful results get a total row that sums tax and amount. The total label
                // goes into oDate, the first column shown.
                if (result != null && result.getError() == null)
                    result = applyTaxAmountTotal(result, context);

                return result;
            }
        }.setTitle(context.getString(R.string.invoice_list) + " 3")
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setSearchText(ReportActivity.class.getName())
                .setCompact(true)
                .setQueryName("dr")
                .setAutoSave(true)
                .addField(new FieldDef("oDate").setLabel(context.getString(R.string.date)).setType("DateTime"))
                .addField(new FieldDef("invoiceId").setRequired(true).setLabel(context.getString(R.string.invoice_id)).setType("Int"))
                .addField(new FieldDef("tax").setLabel(context.getString(R.string.tax)).setRequired(true).setAlign(Gravity.END).setType("Decimal"))
                .addField(new FieldDef("amount").setAlign(Gravity.END).setWidth(AppUtils.spToPx(context, 70)).setLabel(context.getString(R.string.amount)).setType("Decimal"))
                .addMultiSelectField(new FieldDef("date1").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("invoiceId").setLabel(context.getString(R.string.invoice_id)).setType("Int").setControl("dNumberView"))
                .addMultiSelectField(new FieldDef("customer").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the monthly discount report. Each row has a month label and a discount amount, taken
     * from source columns month and discount, followed by a total row. Tapping a row opens
     * reportDiscountDetailActivity with ack as its title, and iyear and imonth stay hidden beside
     * it.
     */
    public static RecordForm monthlyDiscountReport(Context context) {
        RecordForm form = new RecordForm("cafMonthlyDiscountReport") {
            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // Month names in ack are translated before the total row is added, so the total
                // label is not passed through translation.
                ServerSync.translateMonthNames(context, dr, "ack");
                dr = applyAckTotal(dr, context);
                return dr;
            }
        };
        // The *table tab shows ack and amount. The start defaults to the start of the month and
        // the end to today, as computed when the factory runs.
        form.setTitle(context.getString(R.string.monthly_discount_report)).setFooter(context.getString(R.string.touch_the_lines_for_more_details)).setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setPageSize(1).setSearchText(ReportActivity.class.getName())
                .setAllowView(true).setActivityClass(reportDiscountDetailActivity.class.getName()).putExtra("titleField", "ack").setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"ack", "amount"}, 1, ""))
                .setQueryName("dr")
                .addField(new FieldDef("ack").setSourceColumn("month").setType("VarChar").setRequired(true).setLabel(context.getString(R.string.month)))
                .addField(new FieldDef("amount").setSourceColumn("discount").setLabel(context.getString(R.string.discount)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("iyear").setGroupKey("").setType("Int").setHidden(true))
                .addField(new FieldDef("imonth").setGroupKey("").setType("Int").setHidden(true))
                .addMultiSelectField(new FieldDef("date1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfMonth()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Reuses the daily sales-and-expenses form, including its printing on attachment and its
     * grouping step. It only changes title, name and start default, and calls resolveMultiValues
     * again after the default change.
     */
    public static RecordForm monthlySalesAndExpensesReport(Context context) {
        RecordForm form = dailySalesAndExpensesReport(context);
        form.setTitle(context.getString(R.string.monthly_sales_and_expenses_report));
        form.setName("cafMonthlySalesAndExpensesReport");
        form.setMultiColumnDefault("date1", DateRanges.startOfMonth());
        form.resolveMultiValues(context);
        // The listener translates month names in ack once a successful result loads, and sets the
        // status to "0" like the other post-processing steps here. onSaved does nothing.
        form.setListener(new RecordForm.RecordListener() {
            @Override
            public void onLoaded(DataRows result) {
                if (result == null || result.getError() != null) return;
                ServerSync.translateMonthNames(context, result, "ack");
                result.setStatus("0");
            }

            @Override
            public void onSaved(RecordForm form) {
            }
        });
        return form;
    }

    /**
     * Builds the monthly sales report: year and month rows with quantity, amount, tax, cost and
     * profit, newest first through the internal sort filter's default. Tapping a row opens
     * reportQueryDetailActivity with ack as its title, and attaching a listener starts printing.
     */
    public static RecordForm monthlySalesReport(Context context) {
        RecordForm form = new RecordForm("cafOrderMonthly") {
            @Override
            public void onListenerAttached(BaseActivity activity) {
                super.onListenerAttached(activity);
                printReport(activity, this);
            }

            @Override
            public List getSummaryColumns(Context context) {
                List summaryFields = new ArrayList(3);
                summaryFields.add(findField("ack"));
                summaryFields.add(findField("quantity"));
                summaryFields.add(findField("amount"));
                return summaryFields;
            }

            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // appendMonthNames overwrites ack from iyear and imonth, so the value from the
                // month source column is replaced before totals are added.
                appendMonthNames(context, dr);
                // The total row sums quantity, amount, tax, cost and profit, and its ack gets the
                // total label.
                dr = applyTotalOverColumns(dr, context, "ack", new String[]{"quantity", "amount", "tax", "cost", "profit"});
                return dr;
            }
        }.setFooter(context.getString(R.string.touch_the_lines_for_more_details)).setCompact(true)
                .setTitle(context.getString(R.string.monthly_Sales_Report))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setPageSize(3).setLevel(AppUtils.spToPx(context, 137))
                .setSearchText(adapterDailySales.class.getName()).setActivityClass(reportQueryDetailActivity.class.getName()).putExtra("titleField", "ack").setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"ack", "quantity", "amount", "profit"}, 1, ""))
                .setQueryName("cafodr")
                .addField(new FieldDef("iyear").setLabel(context.getString(R.string.month)).setHidden(true).setType("Int"))
                .addField(new FieldDef("imonth").setLabel(context.getString(R.string.month)).setHidden(true).setType("Int"))
                .addField(new FieldDef("ack").setLabel(context.getString(R.string.month)).setRequired(true).setSourceColumn("month").setType("VarChar"))
                .addField(new FieldDef("quantity").setSummable(true).setLabel(context.getString(R.string.quantity)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addField(new FieldDef("tax").setLabel(context.getString(R.string.tax)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addField(new FieldDef("cost").setLabel(context.getString(R.string.cost)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addField(new FieldDef("profit").setLabel(context.getString(R.string.profit)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfMonth()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setDefaultValue("").setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_masItems_rid").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
                .addMultiSelectField(new FieldDef("h_cafUrunTurleri_rid").setGroupKey("h").setSourceParam("cafUrunTurleri_rid").setLabel(context.getString(R.string.categories)).setType("Int").setControl("dMultiSelectView").setLookup("cafCategoryList"))
                .addMultiSelectField(new FieldDef("sort").setInternal(true).setDefaultValue("a.yil desc,a.ay desc").setControl("None"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the monthly tax report. The field named quantity holds tax from source column tax, so
     * the *table tab shows the month and its tax. Amount is defined but not part of the tab.
     * Tapping a row opens reportTaxRateDetailActivity titled by ack.
     */
    public static RecordForm monthlyTaxReport(Context context) {
        RecordForm form = new RecordForm("cafMonthlyTaxReport") {
            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // Month names are translated first, then a total row over quantity and amount is
                // labeled in ack.
                ServerSync.translateMonthNames(context, dr, "ack");
                dr = applyAckTotal(dr, context);
                return dr;
            }
        }.setTitle(context.getString(R.string.monthly_tax_report)).setFooter(context.getString(R.string.touch_the_lines_for_more_details)).setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(1).setSearchText(ReportActivity.class.getName())
                .setAllowView(true).setActivityClass(reportTaxRateDetailActivity.class.getName()).putExtra("titleField", "ack").setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"ack", "quantity"}, 1, ""))
                .setQueryName("dr")
                .addField(new FieldDef("ack").setType("VarChar").setSourceColumn("month").setLabel(context.getString(R.string.month)).setRequired(true))
                .addField(new FieldDef("quantity").setSourceColumn("tax").setLabel(context.getString(R.string.tax)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setWidth(AppUtils.spToPx(context, 70)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("iyear").setGroupKey("").setType("Int").setHidden(true))
                .addField(new FieldDef("imonth").setGroupKey("").setType("Int").setHidden(true))
                .addMultiSelectField(new FieldDef("date1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfMonth()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.endOfToday()).setType("DateTime").setControl("dDateView"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the monthly usage list: a month label in ack and a count of order lines, from the
     * start-of-month default. The title is set empty and the footer carries the note about deleted
     * lines.
     */
    public static RecordForm monthlyUsageReport(Context context) {
        RecordForm form = new RecordForm("cafMonthlyUsage") {
            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // Only translation and status are applied and no total row is added, so every row
                // is one month.
                ServerSync.translateMonthNames(context, dr, "ack");
                dr.setStatus("0");
                return dr;
            }
        }.setTitle("").setFooter(context.getString(R.string.the_numbers_below_do_not_include_deleted_lines_your_actual_usage_may_be_slightly_more_than_these_numbers)).setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(1).setSearchText(ReportActivity.class.getName()).setListable(true)
                .setAutoSave(true)
                .setQueryName("dr")
                .addField(new FieldDef("ack").setType("VarChar").setSourceColumn("month").setLabel(context.getString(R.string.month)).setRequired(true))
                .addField(new FieldDef("lines").setLabel(context.getString(R.string.order_lines)).setType("Int").setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("date1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfMonth()).setType("DateTime").setControl("dDateView"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the in-app order list, which shows an order id and a product label per row. The label
     * is replaced with deleted or canceled text according to the row's state.
     */
    public static RecordForm orderInAppReport(Context context) {
        RecordForm form = new RecordForm("cafOrderInApp") {
            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                for (Bundle b : (List<Bundle>) dr.getRows()) {
                    // Rows with no cafSiparisler_rid, or with drm "2", get the deleted label and
                    // lose their original ack. Rows with drm "1" keep the original ack below a
                    // canceled label on a new line. Any other drm leaves ack as loaded.
                    if (b.getString("cafSiparisler_rid", "").equals("") || b.getString("drm", "").equals("2"))
                        b.putString("ack", context.getString(R.string.deleted));
                    else if (b.getString("drm", "").equals("1"))
                        b.putString("ack", context.getString(R.string.canceled) + "\n" + b.getString("ack", ""));
                }
                return dr;
            }
        };
        // The purchaseToken filter has control "None", so it gets no on-screen control here.
        form.setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(1).setListable(true).setSearchText(ReportActivity.class.getName())
                .setAutoSave(true).setQueryName("dr")
                .addField(new FieldDef("drm").setHidden(true).setType("Int"))
                .addField(new FieldDef("cafSiparisler_rid").setWidth(AppUtils.spToPx(context, 35)).setLabel(context.getString(R.string.order_id)).setType("VarChar"))
                .addField(new FieldDef("ack").setLabel(context.getString(R.string.product)).setRequired(true).setType("VarChar"))
                .addMultiSelectField(new FieldDef("purchaseToken").setType("VarChar").setControl("None"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the order list that the closed and canceled order reports also start from. Its
     * overrides reset the start date, refresh lookup tables before sending, and in loadResult map
     * user codes to names, add payment columns, blank a fixed timeReady value, compute a tax total
     * per order and detect a rise in order ids. Its many filters cover order and invoice id, date
     * and update-time ranges, tables, customer, payment type, delivery person and a closed-status
     * selector.
     */
    public static RecordForm orderListReport(Context context) {
        RecordForm form = new RecordForm("cafOrderList") {
            @Override
            public void onResume() {
                super.onResume();
                // Only the base order list resets the start date. The closed and canceled variants
                // clear date1's default and filter by update time instead.
                if (!getName().equals("cafClosedOrders") && !getName().equals("cafCanceledOrders")) {
                    FieldDef date1 = findFilter("date1");
                    // The reset happens only while date1 still equals its default. That default
                    // string was computed once when the factory ran, so an untouched date gets a
                    // freshly computed start of today, while a date the user picked is kept.
                    if (date1.getValue().equals(date1.getDefaultValue()))
                        date1.setValue(DateRanges.startOfToday());
                }
            }

            @Override
            public boolean canSend() {
                // ID is cleared before each send and set again at the end of loadResult, so it
                // reflects only the latest result.
                putExtra("ID", "");
                // The canceled variant forces drm to "1" on every send, in addition to its filter
                // default.
                if (getName().equals("cafCanceledOrders")) setMultiColumnValue("drm", "1");
                // When the user list has no result yet it is reloaded. loadResult later reads the
                // masUsersList table from the data store to turn user codes into names.
                RecordForm masUsersList = ServerSync.getUserProjectField("masUsersList");
                if (masUsersList.loadResult() == null) masUsersList.reload();
                // Only the base and closed lists reload the print, Bluetooth printer, settings and
                // user POS tables before sending; the canceled list does not.
                if (getName().equals("cafOrderList") || getName().equals("cafClosedOrders")) {
                    ServerSync.getUserProjectField("cafPrint").reload();
                    ServerSync.getUserProjectField("cafBtPrinters").reload();
                    ServerSync.getUserProjectField("cafSettings").reload();
                    ServerSync.getUserProjectField("cafUserPosForTheUser").reload();
                }
                return super.canSend();
            }

            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                dr.setStatus("0");
                // trimRows runs before any per-row work, so user names, payment columns and tax
                // totals are computed only for the rows that remain.
                trimRows(dr);
                // May be null. In that case iUsr and uUsr stay as loaded.
                DataRows users = ServerSync.getDataStore().getTable("masUsersList");
                // consecutive turns true once some row's rid is greater than the rid of the row
                // before it. toAppend sums tax for the current order, and orderId holds that
                // order's rid.
                boolean consecutive = false;
                double toAppend = 0;
                String orderId = "";
                for (int i = 0; i < dr.getRowCount(); i++) {
                    Bundle row = dr.getRow(i);
                    if (users != null) {
                        boolean iUsrFound, uUsrFound;
                        iUsrFound = uUsrFound = false;
                        // For each row, the user table is scanned until both iUsr and uUsr are
                        // found, and each is replaced by its first matching user's ack. iUsr "u1"
                        // becomes the ack of the user whose usr is "u1". Codes with no match stay
                        // unchanged.
                        for (Bundle user : (List<Bundle>) users.getRows()) {
                            if (!iUsrFound && user.getString("usr", "").equals(row.getString("iUsr", ""))) {
                                row.putString("iUsr", user.getString("ack"));
                                iUsrFound = true;
                            }
                            if (!uUsrFound && user.getString("usr", "").equals(row.getString("uUsr", ""))) {
                                row.putString("uUsr", user.getString("ack"));
                                uUsrFound = true;
                            }
                            if (iUsrFound && uUsrFound) break;
                        }
                    }
                    // Checked only for the base list, from the second row on, and never reset once
                    // true. With rids 12, 12, 11, 13 in that order, it is set at the fourth row
                    // because 13 is greater than 11. Equal rids of one order never set it.
                    if (!consecutive && i > 0 && getName().equals("cafOrderList"))
                        consecutive = AppUtils.parseInteger(row.getString("rid")) > AppUtils.parseInteger(dr.getValueAt(i - 1, "rid"));

                    // Same name:value payment expansion as invoice list 2. Each payment name
                    // becomes a Decimal field and a result column once, and its amount is stored
                    // on the row.
                    String[] paymentTypes = row.getString("pType", "").trim().split("\n");
                    for (String s : paymentTypes) {
                        if (s.trim().equals("")) continue;
                        String[] st = s.split(":");
                        if (st.length < 2) continue;
                        String columnName = st[0];
                        if (findField(columnName) == null)
                            addField(new FieldDef(columnName).setType("Decimal"));
                        if (!dr.getColumns().contains(columnName)) dr.addColumn(columnName);
                        row.putString(columnName, st[1]);
                    }

                    // A timeReady value that starts with the fixed prefix checked here is replaced
                    // by an empty string.
                    if (row.getString("timeReady", "").startsWith("01.01.1900"))
                        row.putString("timeReady", "");
                    // The tax total assumes rows of one order are adjacent, which the sort
                    // defaults support by ordering on rid right after a date column. A repeated
                    // rid only adds its tax to the running sum.
                    if (row.getString("rid", "").equals(orderId)) {
                        toAppend += AppUtils.parseNumber(row.getString("tax", ""));
                    } else {
                        // When a new order starts, the previous order's sum is written as totalTax
                        // on its last row, i - 1, and only if it is nonzero. Example: rid 5 with
                        // tax 1.5 and 2, then rid 4 with 0.5. At the third row, 3.5 goes to the
                        // second row and the sum restarts.
                        if (!orderId.equals("")) {
                            if (toAppend != 0) {
                                dr.getRow(i - 1).putString("totalTax", AppUtils.formatTrimmedDefault(toAppend));
                                toAppend = 0;
                            }
                        }
                        // toAppend is 0 at this point in every case, so the new order's sum starts
                        // from its own tax: 0.5 in the example.
                        orderId = row.getString("rid", "");
                        toAppend += AppUtils.parseNumber(row.getString("tax", ""));
                    }
                }
                // The last order has no following row to trigger the write, so its total goes on
                // the final row here even when it is zero. In the example that is 0.5.
                if (dr.getRowCount() > 0)
                    dr.getRow(dr.getRowCount() - 1).putString("totalTax", AppUtils.formatTrimmedDefault(toAppend));
                // The rise in rid is exposed through the ID extra: "1" when seen, "" otherwise.
                putExtra("ID", consecutive ? "1" : "");
                return dr;
            }
        }.setTitle(context.getString(R.string.order_list)).setFooter(context.getString(R.string.order_ids_are_not_consecutive)).setSubtitle(MenuConfig.getHelpTopicSeven(context)).setSendOnSave(true).setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setSearchText(adapterOrderList.class.getName()).setAutoSave(true)
                .setQueryName("cafodr")
                .putExtra("SN", "cafOrderListAnd")
                .addField(new FieldDef("rid").setSourceColumn("orderId").setLabel(context.getString(R.string.order_id)).setType("Int"))
                .addField(new FieldDef("status").setHidden(true).setType("Int"))
                .addField(new FieldDef("iTime").setLabel(context.getString(R.string.time)).setType("VarChar"))
                .addField(new FieldDef("uTime").setLabel(context.getString(R.string.last_updated)).setType("VarChar"))
                .addField(new FieldDef("product").setLabel(context.getString(R.string.product)).setType("VarChar"))
                .addField(new FieldDef("description").setRequired(true).setLabel(context.getString(R.string.notes)).setType("VarChar"))
                .addField(new FieldDef("quantity").setSummable(true).setAlign(Gravity.END).setLabel(context.getString(R.string.quantity)).setFormat(AppUtils.minDecimals).setType("Decimal"))
                .addField(new FieldDef("discount").setSummable(true).setAlign(Gravity.END).setLabel(context.getString(R.string.discount)).setType("Decimal"))
                .addField(new FieldDef("lineAmount").setAlign(Gravity.END).setLabel(context.getString(R.string.amount)).setType("Decimal"))
                .addField(new FieldDef("taxAmount").setAlign(Gravity.END).setHidden(true).setType("Decimal"))
                .addField(new FieldDef("discount").setAlign(Gravity.END).setLabel(context.getString(R.string.discount)).setType("Decimal"))
                .addField(new FieldDef("Amount").setLabel(context.getString(R.string.total)).setAlign(Gravity.END).setType("Decimal"))
                .addField(new FieldDef("price").setSummable(true).setFormat(AppUtils.extraDecimals).setLabel(context.getString(R.string.price)).setAlign(Gravity.END).setType("Decimal"))
                .addField(new FieldDef("tax").setSummable(true).setLabel(context.getString(R.string.tax)).setAlign(Gravity.END).setType("Decimal"))
                .addField(new FieldDef("taxRate").setSummable(true).setLabel(context.getString(R.string.tax_rate)).setAlign(Gravity.END).setType("Decimal"))
                .addField(new FieldDef("specialTaxRate").setSummable(true).setLabel(context.getString(R.string.special_tax_rate)).setAlign(Gravity.END).setType("Decimal"))
                .addField(new FieldDef("cost").setLabel(context.getString(R.string.cost)).setAlign(Gravity.END).setType("Decimal"))
                .addField(new FieldDef("pType").setLabel(context.getString(R.string.payment_type)).setType("VarChar"))
                .addField(new FieldDef("ptRid").setHidden(true).setType("VarChar"))
                .addField(new FieldDef("invoiceId").setLabel(context.getString(R.string.invoice_id)).setType("Int"))
                .addField(new FieldDef("drm").setHidden(true).setType("Int"))
                .addField(new FieldDef("iUsr").setLabel(context.getString(R.string.creator)).setType("VarChar"))
                .addField(new FieldDef("uUsr").setLabel(context.getString(R.string.last_updated)).setType("VarChar"))
                .addField(new FieldDef("uTime").setLabel(context.getString(R.string.time)).setType("VarChar"))
                .addField(new FieldDef("tableName").setLabel(context.getString(R.string.table)).setGroupKey("").setType("VarChar"))
                .addField(new FieldDef("customer").setLabel(context.getString(R.string.customer)).setType("VarChar"))
                .addField(new FieldDef("phone1").setLabel(context.getString(R.string.phone1)).setType("VarChar"))
                .addField(new FieldDef("address").setLabel(context.getString(R.string.address)).setType("VarChar"))
                .addField(new FieldDef("extraInf").setLabel(context.getString(R.string.customer_extra_informations)).setType("VarChar"))
                .addField(new FieldDef("oNotes").setLabel(context.getString(R.string.notes)).setType("VarChar"))
                .addField(new FieldDef("model").setLabel(context.getString(R.string.device)).setType("VarChar"))
                .addField(new FieldDef("delivery").setLabel(context.getString(R.string.delivery_person)).setType("VarChar"))
                .addField(new FieldDef("deliveryPhone").setLabel(context.getString(R.string.delivery_person)).setHidden(true).setType("VarChar"))
                .addField(new FieldDef("table_rid").setHidden(true).setType("Int"))
                .addField(new FieldDef("category").setLabel(context.getString(R.string.category)).setType("VarChar"))
                .addField(new FieldDef("receiving").setLabel(context.getString(R.string.receiving)).setType("Decimal"))
                .addField(new FieldDef("balance").setLabel(context.getString(R.string.balancePU)).setType("Decimal"))
                .addField(new FieldDef("oDate").setLabel(context.getString(R.string.date)).setType("DateTime"))
                .addField(new FieldDef("personCount").setLabel(context.getString(R.string.person_count)).setType("Int"))
                .addField(new FieldDef("email1").setLabel(context.getString(R.string.email)).setType("VarChar"))
                .addField(new FieldDef("priceType").setHidden(true).setType("Int"))
                .addField(new FieldDef("delivered").setHidden(true).setType("Int"))
                .addField(new FieldDef("dTime").setHidden(true).setType("VarChar"))
                .addField(new FieldDef("iUid").setHidden(true).setType("Int"))
                .addField(new FieldDef("timeReady").setLabel(context.getString(R.string.time_to_be_ready)).setType("VarChar"))
                .addField(new FieldDef("barcode").setLabel(context.getString(R.string.barcode)).setGroupKey("d").setType("VarChar"))
                .addField(new FieldDef("miType").setLabel(context.getString(R.string.type)).setGroupKey("d").setHidden(true).setType("Int"))
                .addMultiSelectField(new FieldDef("rid").setType("Int").setGroupKey("a").setLabel(context.getString(R.string.order_id)).setControl("dNumberView"))
                .addMultiSelectField(new FieldDef("invoiceId").setType("Int").setGroupKey("a").setLabel(context.getString(R.string.invoice_id)).setControl("dNumberView"))
                .addMultiSelectField(new FieldDef("descOrderTime").setLabel(context.getString(R.string.order_date)).setType("VarChar").setInternal(true).setControl("dVerticalView"))
                .addMultiSelectField(new FieldDef("date1").setSourceParam("tarih1").setGroupKey("a").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfToday()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setSourceParam("tarih2").setGroupKey("a").setLabel(context.getString(R.string.end)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("drm").setDefaultValue("0").setType("Int").setControl("None"))
                .addMultiSelectField(new FieldDef("descUTime").setHidden(true).setLabel(context.getString(R.string.last_updated)).setType("VarChar").setInternal(true).setControl("dVerticalView"))
                .addMultiSelectField(new FieldDef("uTime1").setGroupKey("a").setHidden(true).setLabel(context.getString(R.string.start)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("uTime2").setGroupKey("a").setHidden(true).setLabel(context.getString(R.string.end)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("tables").setSourceParam("cafMasalar_rid").setGroupKey("a").setLabel(context.getString(R.string.tables)).setType("Int").setLookup("cafTableList").setControl("dMultiSelectView"))
                .addMultiSelectField(new FieldDef("customer").setSourceParam("masItems_rid").setGroupKey("a").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
                .addMultiSelectField(new FieldDef("cafOdemeTurleri_rid").setLabel(context.getString(R.string.payment_type)).setType("Int").setLookup("cafPaymentTypeList").setControl("dMultiSelectView"))
                .addMultiSelectField(new FieldDef("delivery_masItems_rid").setGroupKey("a").setLabel(context.getString(R.string.delivery_person)).setType("Int").setControl("dMultiSelectView").setLookup("masDeliveryPersonList"))
                .addMultiSelectField(new FieldDef("closedStatus").setInternal(true).setLabel(context.getString(R.string.status)).setLookup("local_all_close_open").setType("Int").setControl("dSingleSelectVerticalView"))
                .addMultiSelectField(new FieldDef("existsPaymentType").setInternal(true).setControl("None"))
                .addMultiSelectField(new FieldDef("sort").setInternal(true).setDefaultValue("a.tarih desc, a.rid desc, c.sira, c.rid").setControl("None"))
        ;
        form.resolveMultiValues(context);

        return form;
    }

    /**
     * Builds the list of orders to be delivered, with customer, delivery person and line details.
     * The delivery person filter is visible only to admins, as decided when the factory runs, and
     * deliveryStatus starts at "2".
     */
    public static RecordForm ordersToBeDeliveredReport(Context context) {
        RecordForm form = new RecordForm("cafOrdersToBeDelivered") {
            @Override
            public boolean canSend() {
                // The print and Bluetooth printer tables are reloaded before every send.
                ServerSync.getUserProjectField("cafPrint").reload();
                ServerSync.getUserProjectField("cafBtPrinters").reload();
                return super.canSend();
            }

            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // Returns the same DataRows after trimRows has set its status and, at 10000 rows
                // or more, dropped the last order.
                return trimRows(dr);
            }
        }.setTitle(context.getString(R.string.orders_to_be_delivered))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false)
                .setSearchText(adapterOrdersToBeDelivered.class.getName())
                .setQueryName("cafodr")
                .setAutoSave(true)
                .addField(new FieldDef("rid").setLabel(context.getString(R.string.order_id)).setType("Int"))
                .addField(new FieldDef("oDate").setLabel(context.getString(R.string.date)).setType("DateTime"))
                .addField(new FieldDef("invoiceId").setLabel(context.getString(R.string.invoice_id)).setType("Int"))
                .addField(new FieldDef("discount").setLabel(context.getString(R.string.discount)).setType("Decimal"))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal"))
                .addField(new FieldDef("pType").setHidden(true))
                .addField(new FieldDef("oNotes").setLabel(context.getString(R.string.notes)).setType("VarChar"))
                .addField(new FieldDef("customer").setLabel(context.getString(R.string.customer)).setType("VarChar"))
                .addField(new FieldDef("phone1").setLabel(context.getString(R.string.phone1)).setType("VarChar"))
                .addField(new FieldDef("address").setLabel(context.getString(R.string.address)).setType("VarChar"))
                .addField(new FieldDef("delivery").setLabel(context.getString(R.string.delivery_person)).setType("VarChar"))
                .addField(new FieldDef("deliveryPhone").setLabel(context.getString(R.string.phone1)).setType("VarChar"))
                .addField(new FieldDef("dTime").setLabel(context.getString(R.string.delivered_time)).setType("VarChar"))
                .addField(new FieldDef("timeReady").setLabel(context.getString(R.string.time_to_be_ready)).setType("VarChar"))
                .addField(new FieldDef("product").setLabel(context.getString(R.string.product)).setType("VarChar"))
                .addField(new FieldDef("description").setLabel(context.getString(R.string.description)).setType("VarChar"))
                .addField(new FieldDef("quantity").setSummable(true).setLabel(context.getString(R.string.quantity)).setType("Decimal"))
                .addField(new FieldDef("lineAmount").setLabel(context.getString(R.string.amount)).setType("Decimal"))
                .addMultiSelectField(new FieldDef("rid").setGroupKey("a").setLabel(context.getString(R.string.order_id)).setType("Int").setControl("dNumberView"))
                .addMultiSelectField(new FieldDef("date1").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("customer").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
                .addMultiSelectField(new FieldDef("delivery_masItems_rid").setGroupKey("a").setLabel(context.getString(R.string.delivery_person)).setHidden(!ServerSync.isAdmin()).setType("Int").setControl("dMultiSelectView").setLookup("masDeliveryPersonList"))
                .addMultiSelectField(new FieldDef("deliveryStatus").setInternal(true).setDefaultValue("2").setLabel(context.getString(R.string.status)).setLookup("local_delivery_status").setType("Int").setControl("dSingleSelectVerticalView"))
                .addMultiSelectField(new FieldDef("admin").setInternal(true).setDefaultValue("2").setDefaultValue(ServerSync.isAdmin().booleanValue() ? "1" : "").setType("Int").setControl("None"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the payment type report: amount per payment type plus a total row. It prints when a
     * listener attaches. Its *table tab uses 2 where the other reports here pass 1.
     */
    public static RecordForm paymentTypeReport(Context context) {
        RecordForm form = new RecordForm("cafOrderRepPT") {
            @Override
            public void onListenerAttached(BaseActivity activity) {
                super.onListenerAttached(activity);
                printReport(activity, this);
            }

            @Override
            public DataRows loadResult() {
                DataRows result = super.loadResult();
                if (result == null || result.getError() != null) return result;
                // Totals quantity and amount, with the total label in payment_type, the first tab
                // column.
                result = applyTotalByKey(result, context, "payment_type");
                return result;
            }
        }.setTitle(context.getString(R.string.payment_type_report)).setFooter(context.getString(R.string.touch_the_lines_for_more_details)).setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(1).setSearchText(adapterTableOpenOrderList.class.getName()).setListable(false)
                .setAutoSave(true)
                .setCompact(true).setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"payment_type", "amount"}, 2, ""))
                .setQueryName("cafodr")
                .addField(new FieldDef("payment_type").setType("VarChar").setLabel(context.getString(R.string.payment_type)).setRequired(true))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal").setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_masItems_rid").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the summary of the day. The main query's rows are grouped in two steps by type1 and
     * type2, then by type1. A companion query, named after the form plus "2", adds counts and
     * totals, which are merged in resolveResult as one extra break-of-day group. The end date
     * defaults to the current time and the form refreshes with rate 3.
     */
    public static RecordForm summaryOfDayReport(Context context) {
        RecordForm form = new RecordForm("cafSummaryOfTheDay") {
            @Override
            public void onResume() {
                super.onResume();
                // date2's default is DateRanges.now() captured when the factory ran. While the
                // value is unchanged it is replaced by the current time on each resume, so an
                // untouched report ends at the moment it resumes.
                FieldDef date2 = findFilter("date2");
                if (date2.getValue().equals(date2.getDefaultValue()))
                    date2.setValue(DateRanges.now());
            }

            @Override
            public void onListenerAttached(BaseActivity activity) {
                super.onListenerAttached(activity);
                printReport(activity, this);
            }

            @Override
            public boolean canSend() {
                // Before each send, the companion query receives the same date2 value as @date2,
                // so both result sets use the same end time.
                ServerSync.getQuery(getName() + "2").addParameter("@date2", getMultiColumnValue("date2"), "DateTime");
                return super.canSend();
            }

            @Override
            public DataRows resolveResult() {
                // dr is returned untouched when it is null or carries an error, and also when the
                // companion table is missing.
                DataRows dr = super.resolveResult();
                DataRows dr2 = ServerSync.getDataStore().getTable(getName() + "2");
                if (dr == null || dr2 == null || dr.getError() != null)
                    return dr;
                // Every companion row is put under the type1 label other. Known ack keys are
                // replaced by localized labels, and any other key stays as loaded.
                for (Bundle row : (List<Bundle>) dr2.getRows()) {
                    row.putString("type1", context.getString(R.string.other));
                    switch (row.getString("ack", "")) {
                        case "orders":
                            row.putString("ack", context.getString(R.string.order_siparis));
                            break;
                        case "discount":
                            row.putString("ack", context.getString(R.string.discount));
                            break;
                        case "deletedOrders":
                            row.putString("ack", context.getString(R.string.deleted_orders));
                            break;
                        case "canceledOrders":
                            row.putString("ack", context.getString(R.string.canceled_orders));
                            break;
                        case "records":
                            row.putString("ack", context.getString(R.string.records));
                            break;
                        case "personCount":
                            row.putString("ack", context.getString(R.string.person_count));
                            break;
                        case "tax":
                            row.putString("ack", context.getString(R.string.tax));
                            break;
                        case "miktar":
                            row.putString("ack", context.getString(R.string.quantity));
                            break;
                    }
                }
                // The extra rows are appended to the grouped table and referenced from one added summary row
                DataRows summary = ServerSync.getDataStore().getTable(getName() + "Gtype1type2Ttype1ackVtutar");
                // The table name is the form name followed by the same column lists as the first
                // addStep: type1 type2, type1 ack, tutar. pos is the first index the companion
                // rows will take, so with 4 rows already present and 3 companion rows, rows holds
                // 4, 5 and 6.
                int pos = summary.getRowCount();
                int nextCount = dr2.getRowCount();
                ArrayList<Integer> rows = new ArrayList<Integer>();
                for (int i = pos; i < pos + nextCount; i++) rows.add(i);

                // The companion rows are appended in their original order, matching the indexes
                // collected above.
                for (Bundle row : (List<Bundle>) dr2.getRows())
                    summary.getRows().add(row);

                // All companion rows share the same type1 text set above. Grouping by type1, with
                // ack as the text column and no value columns, therefore yields one row, which
                // becomes the break-of-day entry.
                Bundle breakOfDay = (Bundle) dr2.groupBy("", new String[]{"type1"}, new String[]{"ack"}, new String[0]).getRows().get(0);
                // *rows links that entry to the appended rows by index.
                breakOfDay.putIntegerArrayList("*rows", rows);
                dr.getRows().add(breakOfDay);
                dr.setStatus("0");
                return dr;
            }

            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // Replaces the type1 and type2 codes of every row with labels, keeping the raw
                // type1 in t1.
                applyTypeLabels(context, this, dr.getRows());
                dr.setStatus("0");
                return dr;
            }
        }.setTitle(context.getString(R.string.summary_of_day))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(2).setRefreshRate(3).setListable(false)
                .setCompact(true)
                .setAutoSave(true)
                .setQueryName("dr")
                .addField(new FieldDef("type1").setType("Int").setHidden(true))
                .addField(new FieldDef("type2").setType("Int").setHidden(true))
                .addField(new FieldDef("rid").setType("Int").setHidden(true))
                .addField(new FieldDef("ack").setType("VarChar").setLabel(context.getString(R.string.descriptions)).setRequired(true))
                .addField(new FieldDef("tutar").setLabel(context.getString(R.string.amount)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("img").setInternal(true).setIcon(R.drawable.ic_blank).setControl("ImageView"))
                .addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.date)).setDefaultValue(DateRanges.now()).setType("DateTime").setControl("dDateView"))
                .addStep(new ReportGroup(null, new String[]{"type1", "type2"}, new String[]{"type1", "ack"}, new String[]{"tutar"}))
                .addStep(new ReportGroup(null, new String[]{"type1"}, new String[]{"ack"}, new String[]{"tutar"}))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the tax-rate detail form, showing tax per rate. Its date, year and month filters have
     * control "None" and no default. Caching is off, and the form prints when a listener attaches.
     */
    public static RecordForm taxRateDetailsReport(Context context) {
        RecordForm form = new RecordForm("cafTaxRateDetailsReport") {
            @Override
            public void onListenerAttached(BaseActivity activity) {
                super.onListenerAttached(activity);
                printReport(activity, this);
            }
        };
        form.setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(1).setListable(false).setSearchText(ReportActivity.class.getName())
                .setAutoSave(true).setCompact(true).setQueryName("dr").setCacheable(false)
                .addField(new FieldDef("ack").setGroupKey("").setLabel(context.getString(R.string.tax_rate)).setRequired(true).setType("VarChar"))
                .addField(new FieldDef("tax").setAlign(Gravity.END).setLabel(context.getString(R.string.tax)).setType("Decimal"))
                .addMultiSelectField(new FieldDef("date").setLabel(context.getString(R.string.date)).setType("DateTime").setControl("None"))
                .addMultiSelectField(new FieldDef("year").setLabel(context.getString(R.string.year)).setType("Int").setControl("None"))
                .addMultiSelectField(new FieldDef("month").setLabel(context.getString(R.string.month)).setType("Int").setControl("None"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the user and payment type report. It mirrors the delivery-person report but joins
     * uUsr with payment_type in ack and adds a total row.
     */
    public static RecordForm userAndPaymentReport(Context context) {
        RecordForm form = new RecordForm("cafOrderRepUsrPT") {
            @Override
            public DataRows loadResult() {
                DataRows result = super.loadResult();
                if (result != null && result.getError() == null) {
                    for (Bundle row : (List<Bundle>) result.getRows()) {
                        // ack holds the user and payment type on two lines, for example "U1", a
                        // line break, then "Card".
                        row.putString("ack", row.getString("uUsr") + "\n" + row.getString("payment_type"));
                    }

                    result = applyAckTotal(result, context);
                }
                return result;
            }
        }.setTitle(context.getString(R.string.user_and_type_of_payment)).setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(1).setListable(false).setSearchText(ReportActivity.class.getName())
                .setAutoSave(true)
                .setHideEmpty(true)
                .setQueryName("cafodr")
                .addField(new FieldDef("ack").setType("VarChar").setRequired(true).setLabel(context.getString(R.string.user)))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfToday()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("b_cafOdemeTurleri_rid").setGroupKey("b").setSourceParam("cafOdemeTurleri_rid").setLabel(context.getString(R.string.payment_type)).setType("Int").setLookup("cafPaymentTypeList").setControl("dMultiSelectView"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the user sales report. Product rows are grouped by user and category, then by user,
     * showing quantity and amount. User codes in iUsr are replaced by user names after loading.
     */
    public static RecordForm usersSalesReport(Context context) {
        RecordForm form = new RecordForm("cafUsersSalesReport") {
            @Override
            public boolean canSend() {
                // When the user list has no result yet it is reloaded before sending, because
                // loadResult reads the masUsersList table for names.
                RecordForm masUsersList = ServerSync.getUserProjectField("masUsersList");
                if (masUsersList.loadResult() == null) masUsersList.reload();
                return super.canSend();
            }

            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                // A null result is returned as null and an error result unchanged. Without a user
                // table, codes stay as loaded.
                if (dr == null) return null;
                if (dr.getError() != null) return dr;
                DataRows users = ServerSync.getDataStore().getTable("masUsersList");
                if (users == null) return dr;
                // Each row takes the ack of the first user whose usr equals iUsr. Rows without a
                // match keep their code.
                for (Bundle row : (List<Bundle>) dr.getRows())
                    for (Bundle user : (List<Bundle>) users.getRows())
                        if (user.getString("usr", "").equals(row.getString("iUsr", ""))) {
                            row.putString("iUsr", user.getString("ack"));
                            break;
                        }

                dr.setStatus("0");
                return dr;
            }
        };
        // Tapping a row opens reportDetailActivity titled by urun. The start defaults to
        // DateRanges.userSalesStart() and the end to today, both as computed when the factory
        // runs.
        form.setTitle(context.getString(R.string.user_Sales_Report))
                .setFooter(context.getString(R.string.touch_the_lines_for_more_details))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setPageSize(1).setSearchText(ReportActivity.class.getName()).setActivityClass(reportDetailActivity.class.getName()).putExtra("titleField", "urun").setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*group", new String[]{"urun", "miktar", "tutar"}, 1, ""))
                .setQueryName("dr")
                .addField(new FieldDef("iUsr").setType("VarChar").setHidden(true))
                .addField(new FieldDef("kategori").setType("VarChar").setHidden(true))
                .addField(new FieldDef("sira").setType("Int").setHidden(true))
                .addField(new FieldDef("urun").setSourceColumn("name").setType("VarChar").setLabel(context.getString(R.string.product)).setRequired(true))
                .addField(new FieldDef("miktar").setLabel(context.getString(R.string.quantity)).setSummable(true).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("tutar").setLabel(context.getString(R.string.amount)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("date1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.userSalesStart()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
                .addStep(new ReportGroup(null, new String[]{"iUsr", "kategori"}, new String[]{"iUsr", "urun"}, new String[]{"miktar", "tutar"}))
                .addStep(new ReportGroup(null, new String[]{"iUsr"}, new String[]{"urun"}, new String[]{"miktar", "tutar"}))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Reuses the daily sales-and-expenses form with a new title and name and a start-of-week
     * default, then calls resolveMultiValues again after the change.
     */
    public static RecordForm weeklySalesAndExpensesReport(Context context) {
        RecordForm form = dailySalesAndExpensesReport(context);
        form.setTitle(context.getString(R.string.weekly_sales_and_expenses_report));
        form.setName("cafWeeklySalesAndExpensesReport");
        form.setMultiColumnDefault("date1", DateRanges.startOfWeek());
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the weekly sales report: year and week rows with quantity, amount, tax, cost and
     * profit, plus a total. It is newest first through the internal sort default, starts by
     * default at DateRanges.startOfLastWeek(), and prints when a listener attaches.
     */
    public static RecordForm weeklySalesReport(Context context) {
        RecordForm form = new RecordForm("cafOrderWeekly") {
            @Override
            public void onListenerAttached(BaseActivity activity) {
                super.onListenerAttached(activity);
                printReport(activity, this);
            }

            @Override
            public List getSummaryColumns(Context context) {
                // Returns three summary fields in order: the week label, quantity and amount.
                List summaryFields = new ArrayList(3);
                summaryFields.add(findField("ack"));
                summaryFields.add(findField("quantity"));
                summaryFields.add(findField("amount"));
                return summaryFields;
            }

            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                for (Bundle b : (List<Bundle>) dr.getRows()) {
                    try {
                        // ack is iyear and iweek joined by a space. A missing value gives an empty
                        // part, and any exception is swallowed for that row only.
                        b.putString("ack", b.getString("iyear", "") + " " + b.getString("iweek", ""));
                    } catch (Exception e) {/**/}
                }
                // The total row sums quantity, amount, tax, cost and profit, labeled in ack.
                dr = applyTotalOverColumns(dr, context, "ack", new String[]{"quantity", "amount", "tax", "cost", "profit"});
                return dr;
            }
        }.setFooter(context.getString(R.string.touch_the_lines_for_more_details)).setCompact(true)
                .setTitle(context.getString(R.string.weekly_Sales_Report))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setPageSize(3).setLevel(AppUtils.spToPx(context, 137))
                .setSearchText(adapterDailySales.class.getName()).setActivityClass(reportQueryDetailActivity.class.getName()).putExtra("titleField", "ack").setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"ack", "quantity", "amount", "profit"}, 1, ""))
                .setQueryName("cafodr")
                .addField(new FieldDef("iyear").setHidden(true).setType("Int"))
                .addField(new FieldDef("iweek").setHidden(true).setType("Int"))
                .addField(new FieldDef("ack").setLabel(context.getString(R.string.week)).setRequired(true).setSourceColumn("month").setType("VarChar"))
                .addField(new FieldDef("quantity").setSummable(true).setLabel(context.getString(R.string.quantity)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addField(new FieldDef("tax").setLabel(context.getString(R.string.tax)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addField(new FieldDef("cost").setLabel(context.getString(R.string.cost)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addField(new FieldDef("profit").setLabel(context.getString(R.string.profit)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfLastWeek()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setDefaultValue("").setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_masItems_rid").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
                .addMultiSelectField(new FieldDef("h_cafUrunTurleri_rid").setGroupKey("h").setSourceParam("cafUrunTurleri_rid").setLabel(context.getString(R.string.categories)).setType("Int").setControl("dMultiSelectView").setLookup("cafCategoryList"))
                .addMultiSelectField(new FieldDef("sort").setInternal(true).setDefaultValue("a.yil desc, a.hafta desc").setControl("None"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Reuses the daily sales-and-expenses form with a yearly title and name, sets the start
     * default to "", and applies setCacheable(false) after resolveMultiValues.
     */
    public static RecordForm yearlySalesAndExpensesReport(Context context) {
        RecordForm form = dailySalesAndExpensesReport(context);
        form.setTitle(context.getString(R.string.yearly_sales_and_expenses_report));
        form.setName("cafYearlySalesAndExpensesReport");
        form.setMultiColumnDefault("date1", "");
        form.resolveMultiValues(context);
        form.setCacheable(false);
        return form;
    }

    /**
     * Builds the yearly sales report: one row per year with quantity, amount, tax, cost and
     * profit, plus a total. It has no start default and prints when a listener attaches.
     */
    public static RecordForm yearlySalesReport(Context context) {
        RecordForm form = new RecordForm("cafOrderYearly") {
            @Override
            public void onListenerAttached(BaseActivity activity) {
                super.onListenerAttached(activity);
                printReport(activity, this);
            }

            @Override
            public List getSummaryColumns(Context context) {
                // Returns three summary fields in order: the year, quantity and amount.
                List summaryFields = new ArrayList(3);
                summaryFields.add(findField("iyear"));
                summaryFields.add(findField("quantity"));
                summaryFields.add(findField("amount"));
                return summaryFields;
            }

            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // Totals the five numeric columns, with the total label in iyear.
                dr = applyTotalOverColumns(dr, context, "iyear", new String[]{"quantity", "amount", "tax", "cost", "profit"});
                return dr;
            }
        }.setFooter(context.getString(R.string.touch_the_lines_for_more_details)).setCompact(true)
                .setTitle(context.getString(R.string.yearly_Sales_Report))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setPageSize(3).setLevel(AppUtils.spToPx(context, 137))
                .setSearchText(adapterDailySales.class.getName()).setActivityClass(reportQueryDetailActivity.class.getName()).putExtra("titleField", "iyear").setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"iyear", "quantity", "amount", "profit"}, 1, ""))
                .setQueryName("cafodr")
                .addField(new FieldDef("iyear").setLabel(context.getString(R.string.year)).setRequired(true).setType("DateTime"))
                .addField(new FieldDef("quantity").setSummable(true).setLabel(context.getString(R.string.quantity)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addField(new FieldDef("tax").setLabel(context.getString(R.string.tax)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addField(new FieldDef("cost").setLabel(context.getString(R.string.cost)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addField(new FieldDef("profit").setLabel(context.getString(R.string.profit)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setDefaultValue("").setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_masItems_rid").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
                .addMultiSelectField(new FieldDef("h_cafUrunTurleri_rid").setGroupKey("h").setSourceParam("cafUrunTurleri_rid").setLabel(context.getString(R.string.categories)).setType("Int").setControl("dMultiSelectView").setLookup("cafCategoryList"))
                .addMultiSelectField(new FieldDef("sort").setInternal(true).setDefaultValue("a.yil desc").setControl("None"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the yearly tax report: year and tax per row, the tax held in the quantity field, plus
     * a total row. Caching is off, and tapping a row opens reportTaxRateDetailActivity titled by
     * iyear.
     */
    public static RecordForm yearlyTaxReport(Context context) {
        RecordForm form = new RecordForm("cafYearlyTaxReport") {
            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // Adds the total row over quantity and amount. The label goes into ack, which is
                // not one of this form's fields.
                dr = applyAckTotal(dr, context);
                return dr;
            }
        }.setTitle(context.getString(R.string.yearly_tax_report)).setFooter(context.getString(R.string.touch_the_lines_for_more_details)).setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(1).setSearchText(ReportActivity.class.getName())
                .setAllowView(true).setActivityClass(reportTaxRateDetailActivity.class.getName()).putExtra("titleField", "iyear").setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"iyear", "quantity"}, 1, ""))
                .setQueryName("dr")
                .setCacheable(false)
                .addField(new FieldDef("iyear").setSourceColumn("year").setType("Int").setLabel(context.getString(R.string.year)).setRequired(true))
                .addField(new FieldDef("quantity").setLabel(context.getString(R.string.tax)).setSourceColumn("tax").setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setWidth(AppUtils.spToPx(context, 70)).setType("Decimal").setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("date1").setLabel(context.getString(R.string.start)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.endOfToday()).setType("DateTime").setControl("dDateView"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Entry point for printing a loaded report. It shows a no-data toast for an empty result,
     * prints immediately when the print settings and Bluetooth printer tables both have rows, and
     * otherwise syncs first and prints from the sync callback.
     */
    public static void printReport(BaseActivity activity, RecordForm form) {
        try {
            // Both a missing result and one with zero rows end here with a long toast, and nothing
            // is printed.
            if (form.loadResult() == null || form.loadResult().getRowCount() == 0) {
                Toast.makeText(activity, activity.getString(R.string.no_data), Toast.LENGTH_LONG).show();
                return;
            }

            RecordForm printForm = ServerSync.getUserProjectField("cafPrint");
            RecordForm btForm = ServerSync.getUserProjectField("cafBtPrinters");
            // Printing starts right away only when both the print settings table and the Bluetooth
            // printer table hold at least one row.
            if (printForm.loadResult() != null && printForm.loadResult().getRowCount() > 0 &&
                    btForm.loadResult() != null && btForm.loadResult().getRowCount() > 0) {
                printToDevice(activity, form);
            } else {
                // If trySync returns true, this call stops without printing. Otherwise both tables
                // are reloaded and a sync runs, and printing follows on completion only if no sync
                // error was recorded.
                if (ServerSync.trySync(activity)) return;
                printForm.reload();
                btForm.reload();
                new ServerSync().syncWith(activity, new ServerSync.SyncCallback() {
                    @Override
                    public void onComplete() {
                        if (!ServerSync.getHasError())
                            printToDeviceNow(activity, form);
                    }
                });
            }
        } catch (Exception x) {
            // Any exception in the check, the sync setup or printing is shown as a toast with its
            // message.
            Toast.makeText(activity, x.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renders the form as compact HTML and sends it to the printer chosen by the prType setting.
     * Type 1 uses the activity's web view print, type 2 a Bluetooth printer, and any other value a
     * network printer.
     */
    public static void printToDevice(BaseActivity activity, RecordForm form) {
        RecordForm printForm = ServerSync.getUserProjectField("cafPrint");
        // Takes the first cafPrint row whose rid is "1" as the form state, then reads prType from
        // it.
        printForm.loadState((Bundle) printForm.loadResult().findRows("rid", "1").get(0));
        int printerType = AppUtils.parseInteger(printForm.getFieldValue("prType"));
        // readable is false only for prType 1, the web view path. Every other type gets the
        // readable compact HTML.
        boolean readable = printerType != 1;
        String html = form.toCompactHtml(activity, readable);
        if (printerType == 1)
            activity.doWebViewPrint(html);
        else {
            // The first Bluetooth printer record is loaded before any PrinterSettings getter below
            // is read.
            ServerSync.getUserProjectField("cafBtPrinters").loadRecord(0);
            String address;
            // prType 2 prints over Bluetooth to the second-line address; other values go to
            // NetPrinter at getBtPrinterAddress. An empty address opens the printer list instead
            // of printing. Both calls pass the same width, cut, buzzer and cash box settings.
            if (printerType == 2) {
                address = PrinterSettings.getBtPrinterSecondLine();
                if (address.equals("")) printSettingsActivity.openPrinterList(activity);
                else
                    BluetoothPrinter.print(activity, address, html, PrinterSettings.getMmWidth(), PrinterSettings.hasAutoCut(), PrinterSettings.getAutoCutCommand(), PrinterSettings.isFeatureDisabled(), PrinterSettings.hasBuzzer(), PrinterSettings.hasCashBox(), null);
            } else {
                address = PrinterSettings.getBtPrinterAddress();
                if (address.equals("")) printSettingsActivity.openPrinterList(activity);
                else
                    NetPrinter.print(activity, address, html, PrinterSettings.getMmWidth(), PrinterSettings.hasAutoCut(), PrinterSettings.getAutoCutCommand(), PrinterSettings.isFeatureDisabled(), PrinterSettings.hasBuzzer(), PrinterSettings.hasCashBox(), null);
            }
        }
    }

    /**
     * Sets the status and, only for results of 10000 rows or more, removes every row of the last
     * order. It returns the same DataRows it received.
     */
    public static DataRows trimRows(DataRows dr) {
        dr.setStatus("0");
        // Below 10000 rows nothing is dropped.
        if (dr.getRowCount() < 10000) return dr;

        // At the row limit the last order may be incomplete, so all of its rows are dropped
        String order = null;
        // Walks back from the last row: it removes that row, remembers its rid, and keeps removing
        // while the rid matches. If the last three of 10000 rows share rid 77 and the row before
        // them has rid 76, 9997 rows remain. A result that is one order throughout is emptied.
        for (int i = dr.getRowCount() - 1; i > -1; i--) {
            if (order == null) {
                order = dr.getValueAt(i, "rid");
                dr.getRows().remove(i);
            } else if (order.equals(dr.getValueAt(i, "rid")))
                dr.getRows().remove(i);
            else
                break;
        }
        return dr;
    }

    /**
     * Sets each row's ack to the year followed by a localized month name, using the map from
     * ServerSync.getMonthNames.
     */
    public static void appendMonthNames(Context context, DataRows dr) {
        dr.setStatus("0");
        Map<String, String> monthNames = ServerSync.getMonthNames(context);
        for (Bundle b : (List<Bundle>) dr.getRows())
            try {
                // ack becomes iyear, a space, and the month name looked up with the imonth text as
                // key. Exceptions are swallowed for each row on its own.
                b.putString("ack", b.getString("iyear", "") + " " + monthNames.get(b.getString("imonth", "")));
            } catch (Exception e) {/**/}
    }

    /**
     * Translates month names in the given column and sets the status, but only for a non-null
     * result without an error. Any other result is returned as is.
     */
    public static DataRows prepareMonthNames(Context context, DataRows dr, String column) {
        if (dr != null && dr.getError() == null) {
            ServerSync.translateMonthNames(context, dr, column);
            dr.setStatus("0");
        }
        return dr;
    }

    /**
     * Turns the numeric type1 and type2 codes of summary and day-end rows into display labels and
     * sets an image value on selected order rows.
     */
    public static void fillTypeLabels(Context context, RecordForm formContext, List bList) {
        for (Bundle b : (List<Bundle>) bList) {
            // The raw type1 code is copied to t1 before type1 is replaced by a label below, so the
            // code remains available.
            b.putString("t1", b.getString("type1", ""));
            // type2 "1" rows are orders. When main.orderListEnabled is set, the fixed img value is
            // written if ack is empty, if ack is the ##NC## marker (which is relabeled as not
            // closed), or if type1 is still the raw code "2".
            if (b.getString("type2", "").equals("1")) {
                b.putString("type2", context.getString(R.string.order_siparis));
                if (b.getString("ack", "").equals("")) {
                    if (main.orderListEnabled)
                        b.putString("img", "2131230927");
                } else if (b.getString("ack", "").equals("##NC##")) {
                    b.putString("ack", context.getString(R.string.not_closed));
                    if (main.orderListEnabled)
                        b.putString("img", "2131230927");
                } else if (b.getString("type1", "").equals("2") && main.orderListEnabled)
                    b.putString("img", "2131230927");
            } else if (b.getString("type2", "").equals("2"))
                b.putString("type2", context.getString(R.string.expenses));
            // type1 is relabeled last because the order check above reads its raw code.
            if (b.getString("type1", "").equals("1"))
                b.putString("type1", context.getString(R.string.before_devir));
            else if (b.getString("type1", "").equals("2")) {
                // Code "2" shows the form's date2 value, or the today label when it equals
                // DateRanges.today(). Any other type1 code stays unchanged.
                String date = formContext.getMultiColumnValue("date2");
                if (DateRanges.today().equals(date)) date = context.getString(R.string.today);
                b.putString("type1", date);
            }
        }
    }

    /**
     * Adds a total row over quantity and amount, with the label in ack.
     */
    public static DataRows addAckTotal(DataRows rtn, Context c) {
        return addTotalByKey(rtn, c, "ack");
    }

    /**
     * Adds a total row over quantity and amount, with the label in the given key column.
     */
    public static DataRows addTotalByKey(DataRows rtn, Context c, String key) {
        return addTotalOverColumns(rtn, c, key, new String[]{"quantity", "amount"});
    }

    /**
     * Sets status "0". When at least one row exists, it appends the row returned by addTotalRow
     * over the given columns and writes the localized total label into summaryField. An empty
     * result gets no total row.
     */
    public static DataRows addTotalOverColumns(DataRows rtn, Context c, String summaryField, String[] summaryColumns) {
        rtn.setStatus("0");
        if (rtn.getRowCount() > 0) {
            rtn.addTotalRow(summaryColumns).putString(summaryField, c.getString(R.string.total));
        }
        return rtn;
    }

    /**
     * Same pattern as addTotalOverColumns, fixed to the tax and amount columns with the label in
     * oDate.
     */
    public static DataRows addTaxAmountTotal(DataRows result, Context c) {
        result.setStatus("0");
        if (result.getRowCount() > 0) {
            result.addTotalRow(new String[]{"tax", "amount"}).putString("oDate", c.getString(R.string.total));
        }
        return result;
    }

    /**
     * Builds the best customers report: customer and amount from the start of the year to today,
     * with no overridden behavior.
     */
    public static RecordForm bestCustomersReport(Context context) {
        RecordForm form = new RecordForm("cafBestCustomers");
        form.setTitle(context.getString(R.string.best_customers))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(1).setSearchText(ReportActivity.class.getName()).setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"customer", "amount"}, 1, ""))
                .setQueryName("dr")
                .addField(new FieldDef("customer").setLabel(context.getString(R.string.customer)).setRequired(true).setType("VarChar"))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("date1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfYear()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Renames the best-sellers form to cafBestProfits, which its getSummaryColumns checks in order
     * to show profit. The start default becomes DateRanges.now() and sorting puts profit first.
     */
    public static RecordForm bestProfitsReport(Context context) {
        RecordForm form = bestSellersAmountReport(context);
        form.setName("cafBestProfits");
        form.setTitle(context.getString(R.string.best_profits));
        form.setMultiColumnDefault("a_start", DateRanges.now());
        form.setMultiColumnDefault("sort", "profit desc,amount desc,product");
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the best-sellers-by-amount report, which is also the base of the quantity and profit
     * variants. Product rows carry quantity, amount, tax, cost, profit and inventory values,
     * sorted by amount by default, and attaching a listener starts printing.
     */
    public static RecordForm bestSellersAmountReport(Context context) {
        RecordForm form = new RecordForm("cafBestSellersAmount") {
            @Override
            public void onListenerAttached(BaseActivity activity) {
                super.onListenerAttached(activity);
                printReport(activity, this);
            }

            @Override
            public List getSummaryColumns(Context context) {
                List summaryFields = new ArrayList(3);
                summaryFields.add(findField("product"));
                summaryFields.add(findField("quantity"));
                // The third summary field is profit when the form is named cafBestProfits, and
                // amount otherwise.
                summaryFields.add(findField(getName().equals("cafBestProfits") ? "profit" : "amount"));
                return summaryFields;
            }

            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // Totals all eight numeric columns, including the three inventory ones, with the
                // label in product.
                dr = applyTotalOverColumns(dr, context, "product", new String[]{"quantity", "amount", "tax", "cost", "profit", "inventory", "inventoryCost", "inventoryAmount"});
                return dr;
            }
        };
        form.setTitle(context.getString(R.string.best_sellers_amount))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(3).setLevel(AppUtils.spToPx(context, 137)).setSearchText(adapterBestSeller.class.getName())
                .setAutoSave(true).setCompact(true).setListable(false).setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"product", "quantity", "amount", "profit"}, 1, "")).setQueryName("cafodr")
                .putExtra("SN", "cafOrderRepProduct")
                .addField(new FieldDef("product").setType("VarChar").setLabel(context.getString(R.string.product)))
                .addField(new FieldDef("quantity").setSummable(true).setLabel(context.getString(R.string.quantity)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setWidth(AppUtils.spToPx(context, 70)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("tax").setLabel(context.getString(R.string.tax)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("cost").setLabel(context.getString(R.string.cost)).setWidth(AppUtils.spToPx(context, 70)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("profit").setLabel(context.getString(R.string.profit)).setWidth(AppUtils.spToPx(context, 70)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("inventory").setSummable(true).setLabel(context.getString(R.string.inventory)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("inventoryCost").setLabel(context.getString(R.string.inventory) + " X " + context.getString(R.string.cost)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("inventoryAmount").setLabel(context.getString(R.string.inventory) + " X " + context.getString(R.string.price)).setType("Decimal").setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfYear()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("h_cafUrunTurleri_rid").setGroupKey("h").setSourceParam("cafUrunTurleri_rid").setLabel(context.getString(R.string.categories)).setType("Int").setLookup("cafCategoryList").setControl("dMultiSelectView"))
                .addMultiSelectField(new FieldDef("a_masItems_rid").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
                .addMultiSelectField(new FieldDef("sort").setInternal(true).setDefaultValue("amount desc,quantity desc,product").setControl("None"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Reuses the best-sellers form under a new name and title and changes only the sort default to
     * quantity first.
     */
    public static RecordForm bestSellersQuantityReport(Context context) {
        RecordForm form = bestSellersAmountReport(context);
        form.setName("cafBestSellersQuantity");
        form.setTitle(context.getString(R.string.best_sellers_quantity));
        form.setMultiColumnDefault("sort", "quantity desc,amount desc,product");
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Reuses the order list as the canceled orders list. The name cafCanceledOrders changes the
     * onResume and canSend branches of the base form, so setName must stay before the form is
     * used.
     */
    public static RecordForm canceledOrdersReport(Context context) {
        RecordForm form = orderListReport(context);
        form.setName("cafCanceledOrders");
        form.setTitle(context.getString(R.string.canceled_orders));
        // The drm default "1" matches the value canSend forces for this name.
        form.setMultiColumnDefault("drm", "1");
        form.setMultiColumnDefault("sort", "a.uTime desc, a.rid desc, c.sira, c.rid");
        // The update-time sort and the now visible descUTime and uTime filters move the date range
        // from order date to update time. date1's default is cleared, so onResume's reset is
        // skipped for this name anyway.
        form.findFilter("descUTime").setHidden(false);
        form.findFilter("descUTime").setLabel(context.getString(R.string.cancellation_date));
        form.setMultiColumnDefault("date1", "");
        form.setMultiColumnDefault("uTime1", DateRanges.startOfToday());
        form.findFilter("uTime1").setHidden(false);
        form.findFilter("uTime2").setHidden(false);
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds a product list grouped by category. Every filter has control "None" and no default:
     * date range, yil, ay, hafta, model, uUsr, customer and category. This factory sets none of
     * their values and defines no title.
     */
    public static RecordForm categoryProductsGroupsReport(Context context) {
        RecordForm form = new RecordForm("cafCategoryProductsGroups");
        form.setQueryName("cafodr")
                .putExtra("SN", "cafOrderRepProduct")
                .addField(new FieldDef("category").setType("VarChar").setHidden(true))
                .addField(new FieldDef("product").setSourceColumn("name").setType("VarChar").setLabel(context.getString(R.string.product)).setRequired(true))
                .addField(new FieldDef("quantity").setSummable(true).setLabel(context.getString(R.string.quantity)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setControl("None").setType("DateTime"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setControl("None").setType("DateTime"))
                .addMultiSelectField(new FieldDef("a_yil").setGroupKey("a").setSourceParam("yil").setType("Int").setControl("None"))
                .addMultiSelectField(new FieldDef("a_ay").setGroupKey("a").setSourceParam("ay").setType("Int").setControl("None"))
                .addMultiSelectField(new FieldDef("a_hafta").setGroupKey("a").setSourceParam("hafta").setType("Int").setControl("None"))
                .addMultiSelectField(new FieldDef("a_model").setGroupKey("a").setSourceParam("model").setType("VarChar").setControl("None"))
                .addMultiSelectField(new FieldDef("a_uUsr").setGroupKey("a").setSourceParam("uUsr").setType("VarChar").setControl("None"))
                .addMultiSelectField(new FieldDef("a_masItems_rid").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("None"))
                .addMultiSelectField(new FieldDef("h_cafUrunTurleri_rid").setGroupKey("h").setSourceParam("cafUrunTurleri_rid").setLabel(context.getString(R.string.categories)).setType("Int").setControl("None"))
                .addStep(new ReportGroup(null, new String[]{"category"}, new String[]{"product"}, new String[]{"quantity", "amount"}))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the category sales report: products grouped by the hidden category field, with
     * quantity and amount per line, starting today. Tapping a row opens reportDetailActivity
     * titled by product.
     */
    public static RecordForm categorySalesReport(Context context) {
        RecordForm form = new RecordForm("cafCategorySalesReport");
        form.setTitle(context.getString(R.string.category_sales_report))
                .setFooter(context.getString(R.string.touch_the_lines_for_more_details))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setPageSize(1).setSearchText(ReportActivity.class.getName()).setActivityClass(reportDetailActivity.class.getName()).putExtra("titleField", "product").setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*group", new String[]{"product", "quantity", "amount"}, 1, ""))
                .setQueryName("cafodr")
                .putExtra("SN", "cafOrderRepProduct")
                .addField(new FieldDef("category").setType("VarChar").setHidden(true))
                .addField(new FieldDef("product").setType("VarChar").setLabel(context.getString(R.string.product)).setRequired(true))
                .addField(new FieldDef("quantity").setLabel(context.getString(R.string.quantity)).setSummable(true).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setDefaultValue("").setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_masItems_rid").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
                .addStep(new ReportGroup(null, new String[]{"category"}, new String[]{"product"}, new String[]{"quantity", "amount"}))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Reuses the order list as the closed orders list. The name cafClosedOrders keeps the printer
     * reloads in canSend and skips the start date reset in onResume.
     */
    public static RecordForm closedOrdersReport(Context context) {
        RecordForm form = orderListReport(context);
        form.setName("cafClosedOrders");
        form.setTitle(context.getString(R.string.closed_orders));
        form.setMultiColumnDefault("date1", "");
        form.setMultiColumnDefault("uTime1", DateRanges.startOfToday());
        // closedStatus defaults to "2", and the filter is hidden further down, so this form gives
        // no control to change it.
        form.setMultiColumnDefault("closedStatus", "2");
        form.setMultiColumnDefault("sort", "a.uTime desc, a.rid desc, c.sira, c.rid");
        form.findFilter("descUTime").setHidden(false);
        form.findFilter("descUTime").setLabel(context.getString(R.string.payment_date));
        form.findFilter("uTime1").setHidden(false);
        form.findFilter("uTime2").setHidden(false);
        form.findFilter("closedStatus").setHidden(true);
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the customer sales report: total, not-closed amount, last order time and phone per
     * customer. Empty rows are hidden and there is no start date default.
     */
    public static RecordForm customerSalesReport(Context context) {
        RecordForm form = new RecordForm("cafCustomerReport");
        form.setTitle(context.getString(R.string.customer_sales_report)).setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(3).setLevel(AppUtils.spToPx(context, 137)).setListable(false).setSearchText(adapterCustomerSales.class.getName())
                .setAutoSave(true)
                .setHideEmpty(true)
                .setQueryName("cafodr")
                .addField(new FieldDef("masItems_rid").setLabel(context.getString(R.string.recordID)).setHidden(true).setType("Int"))
                .addField(new FieldDef("ack").setLabel(context.getString(R.string.customer)).setType("VarChar"))
                .addField(new FieldDef("amount").setAlign(Gravity.END).setLabel(context.getString(R.string.total)).setType("Decimal"))
                .addField(new FieldDef("notClosed").setLabel(context.getString(R.string.not_closed)).setAlign(Gravity.END).setType("Decimal"))
                .addField(new FieldDef("lastUpdate").setType("VarChar").setLabel(context.getString(R.string.last_order_time)))
                .addField(new FieldDef("phone1").setType("VarChar").setControl("dPhoneView").setLabel(context.getString(R.string.phone1)))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setDefaultValue("").setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_masItems_rid").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the daily discount report: date and discount per row, plus a total row labeled in
     * tarih. Tapping a row opens reportDiscountDetailActivity.
     */
    public static RecordForm dailyDiscountReport(Context context) {
        RecordForm form = new RecordForm("cafDailyDiscountReport") {
            @Override
            public DataRows loadResult() {
                DataRows result = super.loadResult();
                if (result != null && result.getError() == null) {
                    result.setStatus("0");

                    // The total row sums only amount, and only when at least one row exists.
                    if (result.getRowCount() > 0) {
                        Bundle totalRow = result.addTotalRow(new String[]{"amount"});
                        totalRow.putString("tarih", context.getString(R.string.total));
                    }
                }
                return result;
            }
        };
        form.setTitle(context.getString(R.string.daily_discount_report)).setFooter(context.getString(R.string.touch_the_lines_for_more_details)).setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setPageSize(1).setSearchText(ReportActivity.class.getName())
                .setAllowView(true).setActivityClass(reportDiscountDetailActivity.class.getName()).putExtra("titleField", "tarih").setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"tarih", "amount"}, 1, ""))
                .setQueryName("dr")
                .addField(new FieldDef("tarih").setSourceColumn("date").setType("VarChar").setRequired(true).setLabel(context.getString(R.string.date)))
                .addField(new FieldDef("amount").setSourceColumn("discount").setLabel(context.getString(R.string.discount)).setType("Decimal").setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("date1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.dailyReportStart()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the daily sales-and-expenses report that the weekly, monthly and yearly variants
     * start from. Rows are grouped by ack with amount, expenses and balance summed, and the form
     * prints when a listener attaches. Start defaults to the start of the year and end to the end
     * of today.
     */
    public static RecordForm dailySalesAndExpensesReport(Context context) {
        RecordForm form = new RecordForm("cafDailySalesAndExpensesReport") {
            @Override
            public void onListenerAttached(BaseActivity activity) {
                super.onListenerAttached(activity);
                printReport(activity, this);
            }
        };
        form.setTitle(context.getString(R.string.daily_sales_and_expenses_report))
                .setFooter(context.getString(R.string.touch_the_lines_for_more_details))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setPageSize(3).setLevel(AppUtils.spToPx(context, 137)).setListable(false)
                .setSearchText(adapterSalesExpenses.class.getName()).setActivityClass(salesExpensesDetailActivity.class.getName()).putExtra("titleField", "ack")
                .setAutoSave(true)
                .setQueryName("dr")
                .addField(new FieldDef("ack").setGroupKey("").setLabel(context.getString(R.string.date)).setType("VarChar"))
                .addField(new FieldDef("pt").setGroupKey("").setLabel(context.getString(R.string.payment_type)).setType("VarChar"))
                .addField(new FieldDef("amount").setGroupKey("").setAlign(Gravity.END).setLabel(context.getString(R.string.order_siparis)).setType("Decimal"))
                .addField(new FieldDef("expenses").setGroupKey("").setAlign(Gravity.END).setLabel(context.getString(R.string.expenses)).setType("Decimal"))
                .addField(new FieldDef("balance").setGroupKey("").setAlign(Gravity.END).setLabel(context.getString(R.string.balance)).setType("Decimal"))
                .addMultiSelectField(new FieldDef("date1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfYear()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.endOfToday()).setType("DateTime").setControl("dDateView"))
                .addStep(new ReportGroup(null, new String[]{"ack"}, new String[]{"ack"}, new String[]{"amount", "expenses", "balance"}))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the daily sales report: date rows with quantity, amount, tax, cost and profit, plus a
     * total. It is newest first through the internal sort default and prints when a listener
     * attaches.
     */
    public static RecordForm dailySalesReport(Context context) {
        RecordForm form = new RecordForm("cafOrderDaily") {
            @Override
            public void onListenerAttached(BaseActivity activity) {
                super.onListenerAttached(activity);
                printReport(activity, this);
            }

            @Override
            public List getSummaryColumns(Context context) {
                // Returns three summary fields in order: the date, quantity and amount.
                List summaryFields = new ArrayList(3);
                summaryFields.add(findField("idate"));
                summaryFields.add(findField("quantity"));
                summaryFields.add(findField("amount"));
                return summaryFields;
            }

            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // Totals the five numeric columns, with the total label in idate.
                dr = applyTotalOverColumns(dr, context, "idate", new String[]{"quantity", "amount", "tax", "cost", "profit"});
                return dr;
            }
        };
        form.setFooter(context.getString(R.string.touch_the_lines_for_more_details)).setCompact(true)
                .setTitle(context.getString(R.string.daily_Sales_Report))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setPageSize(3).setLevel(AppUtils.spToPx(context, 137))
                .setSearchText(adapterDailySales.class.getName()).setActivityClass(reportQueryDetailActivity.class.getName()).putExtra("titleField", "idate").setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"idate", "quantity", "amount", "profit"}, 1, ""))
                .setQueryName("cafodr")
                .addField(new FieldDef("idate").setLabel(context.getString(R.string.date)).setRequired(true).setType("DateTime"))
                .addField(new FieldDef("quantity").setSummable(true).setLabel(context.getString(R.string.quantity)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addField(new FieldDef("tax").setLabel(context.getString(R.string.tax)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addField(new FieldDef("cost").setLabel(context.getString(R.string.cost)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addField(new FieldDef("profit").setLabel(context.getString(R.string.profit)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.dailyReportStart()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setDefaultValue("").setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_masItems_rid").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
                .addMultiSelectField(new FieldDef("h_cafUrunTurleri_rid").setGroupKey("h").setSourceParam("cafUrunTurleri_rid").setLabel(context.getString(R.string.categories)).setType("Int").setControl("dMultiSelectView").setLookup("cafCategoryList"))
                .addMultiSelectField(new FieldDef("sort").setInternal(true).setDefaultValue("a.tarih desc").setControl("None"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds a simpler daily sales report showing only date, quantity and amount, with the SN
     * extra pointing at cafOrderDaily. It has page size 1 and no read-only setting.
     */
    public static RecordForm dailySimpleSalesReport(Context context) {
        RecordForm form = new RecordForm("cafOrderDailySimple") {
            @Override
            public void onListenerAttached(BaseActivity activity) {
                super.onListenerAttached(activity);
                printReport(activity, this);
            }

            @Override
            public List getSummaryColumns(Context context) {
                List summaryFields = new ArrayList(3);
                summaryFields.add(findField("idate"));
                summaryFields.add(findField("quantity"));
                summaryFields.add(findField("amount"));
                return summaryFields;
            }

            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // Only quantity and amount are totaled, matching the fields this form defines.
                dr = applyTotalOverColumns(dr, context, "idate", new String[]{"quantity", "amount"});
                return dr;
            }
        };
        form.setFooter(context.getString(R.string.touch_the_lines_for_more_details)).setCompact(true)
                .setTitle(context.getString(R.string.daily_Sales_Report) + " - " + context.getString(R.string.simple))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setPageSize(1).setLevel(AppUtils.spToPx(context, 137))
                .setSearchText(adapterTable.class.getName()).setActivityClass(reportQueryDetailActivity.class.getName()).putExtra("titleField", "idate").setListable(false)
                .setAutoSave(true)
                .setQueryName("cafodr")
                .putExtra("SN", "cafOrderDaily")
                .addField(new FieldDef("idate").setLabel(context.getString(R.string.date)).setRequired(true).setType("DateTime"))
                .addField(new FieldDef("quantity").setSummable(true).setLabel(context.getString(R.string.quantity)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setType("Decimal").setWidth(AppUtils.spToPx(context, 70)).setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("a_start").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.dailyReportStart()).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_end").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setDefaultValue("").setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("a_masItems_rid").setGroupKey("a").setSourceParam("masItems_rid").setLabel(context.getString(R.string.customer)).setType("Int").setControl("dMultiSelectView").setLookup("masCustomerList"))
                .addMultiSelectField(new FieldDef("h_cafUrunTurleri_rid").setGroupKey("h").setSourceParam("cafUrunTurleri_rid").setLabel(context.getString(R.string.categories)).setType("Int").setControl("dMultiSelectView").setLookup("cafCategoryList"))
                .addMultiSelectField(new FieldDef("sort").setInternal(true).setDefaultValue("a.tarih desc").setControl("None"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the daily tax report: date and tax per row, with tax held in the quantity field, plus
     * a total row. Tapping a row opens reportTaxRateDetailActivity titled by tarih.
     */
    public static RecordForm dailyTaxReport(Context context) {
        RecordForm form = new RecordForm("cafDailyTaxReport") {
            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                dr = applyAckTotal(dr, context);
                return dr;
            }
        }.setTitle(context.getString(R.string.daily_tax_report)).setFooter(context.getString(R.string.touch_the_lines_for_more_details)).setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(1).setSearchText(ReportActivity.class.getName())
                .setAllowView(true).setActivityClass(reportTaxRateDetailActivity.class.getName()).putExtra("titleField", "tarih").setListable(false)
                .setAutoSave(true).setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"tarih", "quantity"}, 1, ""))
                .setQueryName("dr")
                .addField(new FieldDef("tarih").setSourceColumn("date").setType("DateTime").setLabel(context.getString(R.string.date)).setRequired(true))
                .addField(new FieldDef("quantity").setSourceColumn("tax").setLabel(context.getString(R.string.tax)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setWidth(AppUtils.spToPx(context, 70)).setType("Decimal").setAlign(Gravity.END))
                .addMultiSelectField(new FieldDef("date1").setDefaultValue(DateRanges.startOfYear()).setLabel(context.getString(R.string.start)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the day-end report. It shares the summary-of-day layout and grouping, appends a
     * closing row that sums tutar, and highlights the last table row when displayed. Its start
     * date may be empty, its end defaults to the current time, sending on save is on and caching
     * is off.
     */
    public static RecordForm dayEndReport(Context context) {
        RecordForm form = new RecordForm("cafDayEndReport") {
            @Override
            public void onResume() {
                super.onResume();
                // While date2 still equals the default captured when the factory ran, each resume
                // replaces it with the current time.
                FieldDef date2 = findFilter("date2");
                if (date2.getValue().equals(date2.getDefaultValue()))
                    date2.setValue(DateRanges.now());
            }

            @Override
            public void onListenerAttached(BaseActivity activity) {
                super.onListenerAttached(activity);
                printReport(activity, this);
            }

            @Override
            public DataRows resolveResult() {
                DataRows dr = super.resolveResult();
                if (dr == null || dr.getError() != null) return dr;
                // The closing row carries the day-end label and the value dr.sumColumn returns for
                // tutar, and is appended after all loaded rows.
                Bundle row = new Bundle();
                row.putString("ack", context.getString(R.string.day_end));
                row.putString("tutar", dr.sumColumn("tutar"));
                dr.getRows().add(row);
                dr.setStatus("0");
                return dr;
            }

            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // Replaces type codes with labels in every row, keeping raw type1 in t1, then sets
                // the status.
                applyTypeLabels(context, this, dr.getRows());
                dr.setStatus("0");
                return dr;
            }

            @Override
            public void onDisplayed() {
                super.onDisplayed();
                // Highlights the closing row of the table
                try {
                    // The last child of the table layout is cast to TableRow, colored with the
                    // primary dark color, and its text views turned white. A missing theme or a
                    // failed cast falls into the swallowed exception, and nothing is highlighted.
                    ViewGroup table = getTheme().getTableLayout();
                    if (table != null && table.getChildCount() > 0) {
                        TableRow row = (TableRow) table.getChildAt(table.getChildCount() - 1);
                        row.setBackgroundColor(AppUtils.primaryDarkColor);
                        for (int k = 0; k < row.getChildCount(); k++) {
                            View child = row.getChildAt(k);
                            if (child instanceof TextView)
                                ((TextView) child).setTextColor(Color.WHITE);
                        }
                    }
                } catch (Exception e) {/**/}
            }
        }.setTitle(context.getString(R.string.day_end_report)).setQueryName("dr")
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(2).setRefreshRate(3).setListable(false)
                .setCompact(true)
                .setAutoSave(true)
                .setSendOnSave(true)
                .setCacheable(false)
                .addField(new FieldDef("type1").setType("Int").setHidden(true))
                .addField(new FieldDef("type2").setType("Int").setHidden(true))
                .addField(new FieldDef("rid").setType("Int").setHidden(true))
                .addField(new FieldDef("ack").setType("VarChar").setLabel(context.getString(R.string.descriptions)).setRequired(true))
                .addField(new FieldDef("tutar").setLabel(context.getString(R.string.amount)).setType("Decimal").setAlign(Gravity.END))
                .addField(new FieldDef("img").setInternal(true).setIcon(R.drawable.ic_blank).setControl("ImageView"))
                .addMultiSelectField(new FieldDef("date1").setLabel(context.getString(R.string.start)).setAllowEmpty(true).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.now()).setType("DateTime").setControl("dDateView"))
                .addStep(new ReportGroup(null, new String[]{"type1", "type2"}, new String[]{"type1", "ack"}, new String[]{"tutar"}))
                .addStep(new ReportGroup(null, new String[]{"type1"}, new String[]{"ack"}, new String[]{"tutar"}))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Builds the day-of-week sales report: day names in ack with quantity, amount and a total. The
     * range runs from DateRanges.addDays(-6) to today.
     */
    public static RecordForm daysOfWeekSalesReport(Context context) {
        RecordForm form = new RecordForm("cafDaysOfWeekSalesReport") {
            @Override
            public DataRows loadResult() {
                DataRows dr = super.loadResult();
                if (dr == null || dr.getError() != null) return dr;
                // Day names are translated before the total row is added, so the total label is
                // not translated.
                ServerSync.translateDayNames(context, dr, "ack");
                dr = applyAckTotal(dr, context);
                return dr;
            }
        }.setTitle(context.getString(R.string.days_of_week_sales_report))
                .setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setPageSize(1).setListable(false).setSearchText(ReportActivity.class.getName())
                .setAutoSave(true)
                .setQueryName("dr")
                .setReadOnly(true)
                .addTab(new ReportSource("*table", new String[]{"ack", "quantity", "amount"}, 1, ""))
                .addField(new FieldDef("ack").setGroupKey("").setRequired(true).setLabel(context.getString(R.string.name)).setType("VarChar"))
                .addField(new FieldDef("quantity").setSummable(true).setGroupKey("").setAlign(Gravity.END).setLabel(context.getString(R.string.quantity)).setType("Decimal"))
                .addField(new FieldDef("amount").setGroupKey("").setAlign(Gravity.END).setLabel(context.getString(R.string.amount)).setWidth(AppUtils.spToPx(context, 70)).setType("Decimal"))
                .addMultiSelectField(new FieldDef("date1").setGroupKey("a").setSourceParam("tarih1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.addDays(-6)).setType("DateTime").setControl("dDateView"))
                .addMultiSelectField(new FieldDef("date2").setGroupKey("a").setSourceParam("tarih2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.today()).setType("DateTime").setControl("dDateView"))
        ;
        form.resolveMultiValues(context);
        return form;
    }

    /**
     * Delegates to addTaxAmountTotal: a tax and amount total labeled in oDate.
     */
    public static DataRows applyTaxAmountTotal(DataRows rtn, Context c) {
        return addTaxAmountTotal(rtn, c);
    }

    /**
     * Delegates to addTotalByKey: a quantity and amount total labeled in key.
     */
    public static DataRows applyTotalByKey(DataRows rtn, Context c, String key) {
        return addTotalByKey(rtn, c, key);
    }

    /**
     * Delegates to addAckTotal: a quantity and amount total labeled in ack.
     */
    public static DataRows applyAckTotal(DataRows rtn, Context c) {
        return addAckTotal(rtn, c);
    }

    /**
     * Delegates to fillTypeLabels with the same arguments.
     */
    public static void applyTypeLabels(Context context, RecordForm formContext, List bList) {
        fillTypeLabels(context, formContext, bList);
    }

    /**
     * Delegates to addTotalOverColumns with the label column and the columns to sum.
     */
    public static DataRows applyTotalOverColumns(DataRows dr, Context c, String summaryColumnOfGroup, String[] columns) {
        return addTotalOverColumns(dr, c, summaryColumnOfGroup, columns);
    }

    /**
     * Delegates to printToDevice. It is called from printReport's sync callback once the printer
     * tables have synced without error.
     */
    public static void printToDeviceNow(BaseActivity activity, RecordForm form) {
        printToDevice(activity, form);
    }
}
