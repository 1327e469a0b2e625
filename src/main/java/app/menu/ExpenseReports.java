/*
 * Builds the expense screens as RecordForm definitions: one editable entry form, two item forms
 * and their pick lists, a read-only expense list and six period summaries that share periodReport.
 * The entry form and the expense list take their display columns from addExpenseColumns, and the
 * entry form's pick fields name cafExpenseTypesList and masSupplierList, the lists that
 * expenseTypesList and supplierList define. Each builder adds its fields and multi-select filter
 * fields first and calls resolveMultiValues last, before returning the form.
 */
package app.menu;

import android.content.Context;
import android.view.Gravity;

import biz.taldarel.caferestoran.R;
import biz.taldarel.caferestoran.adapterExpenses;
import biz.taldarel.caferestoran.reportExpensesDetailActivity;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

import app.entity.view.DataRows;
import app.entity.view.DateRanges;
import app.entity.view.FieldDef;
import app.entity.view.ItemEntity;
import app.entity.view.RecordForm;
import app.entity.view.ReportActivity;

/**
 * Expense forms: the expense entries, expense types and suppliers (masItems iType 3 and 4) with
 * their pick lists, the expense list and the period totals. A period row opens
 * reportExpensesDetailActivity, which reads iYear, iMonth, iWeek and iDate from that row.
 */
public abstract class ExpenseReports
{
	/**
	 * Editable expense entry: display columns for the list, edit fields for the entry itself, and
	 * the filters date1, date2, expense type and supplier.
	 */
	public static RecordForm expensesAnd(final Context context)
	{
		RecordForm form=new RecordForm("cafExpensesAnd")
			{
			// Overrides the save check so it first fills iyear, imonth and iweek from the chosen
			// idate; a changed date therefore also moves the entry to its new period.
			@Override
			public boolean canSave()
				{
				// as in the inventory form, the period columns follow the chosen date
				DateRanges dr=new DateRanges(getFieldValue("idate"));
				setColumnValue("iyear",""+dr.getYear());
				setColumnValue("imonth",""+dr.getMonth());
				// iweek gets text, not a number: for idate 05.03.2026 it becomes *week_05.03.2026,
				// the same *week_ form as the field's default *week_*date.
				setColumnValue("iweek","*week_"+getFieldValue("idate"));
				// super.canSave runs last, so whatever it checks already sees the period columns
				// set.
				return super.canSave();
				}
			}
		.setParent("cafExpenses").setTitle(context.getString(R.string.expenses)).addRidAndAuditFields(context).setAutoSave(true)
		.setSearchText(adapterExpenses.class.getName()).setQueryName("dr");
		// addExpenseColumns returns the form, so the chain continues on it; idate, amount, tax,
		// belgeNo and notes appear both as display columns and as edit fields.
		addExpenseColumns(context,form)
		.addFields(new FieldDef[]
			{
			new FieldDef("idate").setLabel(context.getString(R.string.date)).setRequired(true).setDefaultValue("*date").setDataType("DateTime").setViewType("dDateView")
			,new FieldDef("iyear").setDefaultValue("*year").setDataType("Int").setViewType("None")
			,new FieldDef("imonth").setDefaultValue("*month").setDataType("Int").setViewType("None")
			,new FieldDef("iweek").setDefaultValue("*week_*date").setDataType("Int").setViewType("None")
			,new FieldDef("expensesType_masItems_rid").setLabel(context.getString(R.string.colExpenseType)).setRequired(true).setDataType("Int").setListSource("cafExpenseTypesList").setViewType("dSingleSelectView")
			,new FieldDef("amount").setLabel(context.getString(R.string.amount)).setRequired(true).setDataType("Decimal").setViewType("dNumberDecimalView")
			,new FieldDef("tax").setLabel(context.getString(R.string.tax)).setDataType("Decimal").setViewType("dNumberDecimalView")
			,new FieldDef("cafOdemeTurleri_rid").setLabel(context.getString(R.string.payment_type)).setDataType("Int").setListSource("cafPaymentTypeList").setViewType("dSingleSelectView")
			,new FieldDef("supplier_masItems_rid").setLabel(context.getString(R.string.suppliers)).setDataType("Int").setListSource("masSupplierList").setViewType("dSingleSelectView")
			,new FieldDef("belgeNo").setLabel(context.getString(R.string.invoice_id)).setDataType("VarChar").setViewType("dEditText")
			,new FieldDef("notes").setLabel(context.getString(R.string.notes)).setDataType("VarChar").setViewType("dNoteView")
			})
		.addMultiSelectField(new FieldDef("date1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfMonth()).setType("DateTime").setControl("dDateView"))
		.addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.end)).setType("DateTime").setControl("dDateView"))
		.addMultiSelectField(new FieldDef("expensesType_masItems_rid").setLabel(context.getString(R.string.colExpenseType)).setType("Int").setControl("dMultiSelectView").setLookup("cafExpenseTypesList"))
		.addMultiSelectField(new FieldDef("supplier_masItems_rid").setLabel(context.getString(R.string.suppliers)).setType("Int").setControl("dMultiSelectView").setLookup("masSupplierList"))
		.addDrmField(context).resolveMultiValues(context);
		// Returns the anonymous subclass instance itself, so the canSave override stays in force.
		return form;
	}
	public static RecordForm expenseTypes(Context context)
	{
		// setListName links this item form to cafExpenseTypesList, the source the entry form's
		// expense-type pickers name.
		return new ItemEntity(context,3).setListName("cafExpenseTypesList");
	}
	public static RecordForm expenseTypesList(Context context)
	{
		// rid is the hidden key and ack the required text; the entry form's expense-type fields
		// name this list.
		return new RecordForm("cafExpenseTypesList").setQueryName("dr")
		.addField(new FieldDef("rid").setHidden(true).setType("Int"))
		.addField(new FieldDef("ack").setRequired(true).setType("VarChar"))
		.resolveMultiValues(context);
	}
	public static RecordForm suppliers(Context context)
	{
		// Unlike expenseTypes, this item form also sets the query name dr.
		return new ItemEntity(context,4).setListName("masSupplierList").setQueryName("dr");
	}
	public static RecordForm supplierList(Context context)
	{
		// Same rid and ack shape as cafExpenseTypesList, serving the supplier pickers.
		return new RecordForm("masSupplierList").setQueryName("dr")
		.addField(new FieldDef("rid").setHidden(true).setType("Int"))
		.addField(new FieldDef("ack").setRequired(true).setType("VarChar"))
		.resolveMultiValues(context);
	}
	// the expense rows; reportExpensesDetailActivity narrows it by iYear, iMonth, iWeek or one day
	public static RecordForm expensesReport(Context context)
	{
		// Read-only list: add, edit, delete and view are all off, so rows only display.
		RecordForm form=new RecordForm("cafExpensesReport").setTitle(context.getString(R.string.expenses_Report))
		.setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setAllowView(false).setSearchText(ReportActivity.class.getName())
		.setAutoSave(true).setReadOnly(true).setQueryName("dr");
		// Only date1 and date2 get a control; iYear, iMonth and iWeek use control None, so their
		// values can only come from outside the form.
		addExpenseColumns(context,form)
		.addMultiSelectField(new FieldDef("date1").setLabel(context.getString(R.string.start)).setDefaultValue(DateRanges.startOfMonth()).setType("DateTime").setControl("dDateView"))
		.addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.endOfToday()).setType("DateTime").setControl("dDateView"))
		.addMultiSelectField(new FieldDef("iYear").setType("Int").setControl("None"))
		.addMultiSelectField(new FieldDef("iMonth").setType("Int").setControl("None"))
		.addMultiSelectField(new FieldDef("iWeek").setType("Int").setControl("None"));
		form.resolveMultiValues(context);
		return form;
	}
	public static RecordForm expensesDaily(Context context)
	{
		// The default start widens with the period: daily reports start at the start of the week,
		// weekly ones at the start of the month, monthly ones at the start of the year.
		return periodReport(context,"cafExpensesDaily",R.string.daily_Expenses_Report,R.string.day,DateRanges.startOfWeek());
	}
	public static RecordForm expensesWeekly(Context context)
	{
		return periodReport(context,"cafExpensesWeekly",R.string.weekly_Expenses_Report,R.string.week,DateRanges.startOfMonth());
	}
	public static RecordForm expensesMonthly(Context context)
	{
		return periodReport(context,"cafExpensesMonthly",R.string.monthly_Expenses_Report,R.string.month,DateRanges.startOfYear());
	}
	public static RecordForm expensesYearly(Context context)
	{
		return periodReport(context,"cafExpensesYearly",R.string.yearly_Expenses_Report,R.string.year,"");
	}
	public static RecordForm expensesMonthlyTax(Context context)
	{
		// Its name starts with cafExpensesMonthly, so its ack values get their month names
		// translated too.
		return periodReport(context,"cafExpensesMonthlyTax",R.string.monthly_expenses_tax_report,R.string.month,DateRanges.startOfYear());
	}
	public static RecordForm expensesYearlyTax(Context context)
	{
		return periodReport(context,"cafExpensesYearlyTax",R.string.yearly_expenses_tax_report,R.string.year,"");
	}
	// the columns adapterExpenses and the expense list read
	public static RecordForm addExpenseColumns(Context context, RecordForm form)
	{
		// amount and tax are summable and right-aligned; the other six columns are plain text or
		// date columns.
		return form.addField(new FieldDef("idate").setLabel(context.getString(R.string.date)).setType("DateTime"))
		.addField(new FieldDef("expensesType").setLabel(context.getString(R.string.colExpenseType)).setType("VarChar"))
		.addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setSummable(true).setAlign(Gravity.END).setType("Decimal"))
		.addField(new FieldDef("paymentType").setLabel(context.getString(R.string.payment_type)).setType("VarChar"))
		.addField(new FieldDef("tax").setLabel(context.getString(R.string.tax)).setSummable(true).setAlign(Gravity.END).setType("Decimal"))
		.addField(new FieldDef("belgeNo").setLabel(context.getString(R.string.invoice_id)).setType("VarChar"))
		.addField(new FieldDef("supplier").setLabel(context.getString(R.string.suppliers)).setType("VarChar"))
		.addField(new FieldDef("notes").setLabel(context.getString(R.string.notes)).setType("VarChar"));
	}
	// one row per period: ack names the period (month rows as "yyyy m", translated like the sales reports)
	public static RecordForm periodReport(final Context context, final String name, int title, int periodLabel, String start)
	{
		// An anonymous subclass, so loadResult can post-process rows; name is final because the
		// override reads it.
		RecordForm form=new RecordForm(name)
			{
			@Override
			public DataRows loadResult()
				{
				DataRows dr=super.loadResult();
				// A null result, or one that carries an error, goes back unchanged, so translation
				// only touches loaded rows.
				if(dr==null || dr.getError()!=null) return dr;
				// A prefix test: cafExpensesMonthly and cafExpensesMonthlyTax match, while the
				// daily, weekly and yearly names do not.
				if(name.startsWith("cafExpensesMonthly")) ServerSync.translateMonthNames(context,dr,"ack");
				return dr;
				}
			}
		.setTitle(context.getString(title)).setFooter(context.getString(R.string.touch_the_lines_for_more_details))
		.setAllowDelete(false).setAllowEdit(false).setAllowAdd(false).setPageSize(1).setSearchText(ReportActivity.class.getName())
		.setAllowView(true).setActivityClass(reportExpensesDetailActivity.class.getName()).putExtra("titleField","ack").setListable(false)
		.setAutoSave(true).setReadOnly(true).setQueryName("dr")
		.addField(new FieldDef("ack").setLabel(context.getString(periodLabel)).setRequired(true).setType("VarChar"))
		.addField(new FieldDef("amount").setLabel(context.getString(R.string.amount)).setWidth(AppUtils.spToPx(context,70)).setAlign(Gravity.END).setType("Decimal"))
		.addField(new FieldDef("tax").setLabel(context.getString(R.string.tax)).setWidth(AppUtils.spToPx(context,70)).setAlign(Gravity.END).setType("Decimal"))
		.addField(new FieldDef("iYear").setHidden(true).setType("Int"))
		.addField(new FieldDef("iMonth").setHidden(true).setType("Int"))
		.addField(new FieldDef("iWeek").setHidden(true).setType("Int"))
		.addField(new FieldDef("iDate").setHidden(true).setType("DateTime"))
		.addMultiSelectField(new FieldDef("date1").setLabel(context.getString(R.string.start)).setDefaultValue(start).setType("DateTime").setControl("dDateView"))
		.addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.endOfToday()).setType("DateTime").setControl("dDateView"));
		// resolveMultiValues runs only after both filter fields exist.
		form.resolveMultiValues(context);
		return form;
	}
}
