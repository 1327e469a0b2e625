/*
 * Defines the inventory and product report forms as configured RecordForm instances.
 * createInventory and createProductList are the base forms. The remaining-inventory, transactions
 * and warning reports are built from them by retitling, changing permissions and renaming. Each
 * derived form records its base form's name in the SN extra before it is renamed. Every builder
 * ends with resolveMultiValues, so any field defaults changed afterwards need another resolve, as
 * createInventoryTransactions does.
 */
package app.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

import biz.taldarel.caferestoran.R;
import biz.taldarel.caferestoran.adapterInventory;
import biz.taldarel.caferestoran.adapterInventoryRemaining;
import biz.taldarel.caferestoran.adapterInventoryWarning;
import biz.taldarel.caferestoran.adapterProductsReport;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

import app.entity.view.DateRanges;
import app.entity.view.FieldDef;
import app.entity.view.DataRows;
import app.entity.view.RecordForm;
import app.entity.view.ReportActivity;

public abstract class ReportFactory
{
	public static RecordForm createInventory(final Context context)
	{
	return new RecordForm("cafInventoryAnd")
		{
		@Override
		public boolean canSave()
			{
			DateRanges dr = new DateRanges(getFieldValue("idate"));
			setColumnValue("iyear",""+dr.getYear());
			setColumnValue("imonth",""+dr.getMonth());
			setColumnValue("iweek","*week_"+getFieldValue("idate"));
			return super.canSave();
			}
		@Override
		public DataRows loadResult()
			{
			DataRows rows=super.loadResult();
			if(rows.getError()!=null)return rows;
			rows.setStatus("0");
			if(rows.getCount()>0)
				{
				String pid=getMultiColumnValue("a_cafUrunler_rid");
				// A total row is added only when exactly one product is selected. For example,
				// "12" adds one, while "" and "12,15" do not.
				if(!pid.equals("")&&!pid.contains(","))
					{
					// The total row's product text becomes the localized total label plus the
					// quantity with trailing zeros removed, such as "Total: 5" for 5.000.
					Bundle bundle=rows.addTotalRow("quantity",findField("quantity").getDecimals());
					bundle.putString("product",context.getString(R.string.total)+": "+AppUtils.trimTrailingZeros(bundle.getString("quantity")));
					}
				}
			return rows;
			}
		}
		.setParent("cafInventory")
		.setTitle(context.getString(R.string.inventory)).addRidAndAuditFields(context).setAutoSave(true).setSearchText(adapterInventory.class.getName())
		.setPrefix(MenuConfig.getHelpTopicFour(context))
		.setQueryName("cafidr").addField(new FieldDef("cafUrunler_rid").setHidden(true).setDataType("Int"))
		.addField(new FieldDef("cafSiparisler_rid").setHidden(true).setDataType("Int"))
		.addField(new FieldDef("product").setLabel(context.getString(R.string.product)).setSearchable(true).setDataType("VarChar"))
		.addField(new FieldDef("quantity").setLabel(context.getString(R.string.quantity)).setSummable(true).setHidden(true).setDecimals(AppUtils.minDecimals).setDataType("Decimal"))
		.addField(new FieldDef("idate").setAlias("date").setLabel(context.getString(R.string.date)).setDataType("DateTime"))
		.addField(new FieldDef("notes").setLabel(context.getString(R.string.notes)).setDataType("VarChar"))
		.addFields(new FieldDef[]
			{
			new FieldDef("idate").setLabel(context.getString(R.string.date)).setRequired(true).setDefaultValue("*date").setDataType("DateTime").setViewType("dDateView")
			,new FieldDef("iyear").setDefaultValue("*year").setDataType("Int").setViewType("None")
			,new FieldDef("imonth").setDefaultValue("*month").setDataType("Int").setViewType("None")
			,new FieldDef("iweek").setDefaultValue("*week_*date").setDataType("Int").setViewType("None")
			,new FieldDef("cafUrunler_rid").setLabel(context.getString(R.string.product)).setDataType("Int").setViewType("dSingleSelectView")
				.setListSource("cafProductList")
				.setReadOnlyMessage(context.getString(R.string.first_select_inventory_option_from_the_menu)).setRequired(true)
			,new FieldDef("quantity").setLabel(context.getString(R.string.quantity)).setDataType("Decimal").setAllowNegative(true).setRequired(true).setDecimals(AppUtils.minDecimals).setViewType("dNumberDecimalView")
			,new FieldDef("notes").setLabel(context.getString(R.string.notes)).setDataType("VarChar").setViewType("dNoteView")
			})
		.addMultiSelectField(new FieldDef("a_start").setSqlColumn("iDate1")
			.setDefaultValue(DateRanges.defaultStart()).setLabel(context.getString(R.string.start)).setDataType("DateTime").setViewType("dDateView"))
		.addMultiSelectField(new FieldDef("a_end").setSqlColumn("iDate2").setLabel(context.getString(R.string.end)).setDataType("DateTime").setViewType("dDateView"))
		.addMultiSelectField(new FieldDef("a_notes").setSqlColumn("notes").setLabel(context.getString(R.string.notes)).setDataType("VarChar").setViewType("dEditText"))
		.addMultiSelectField(new FieldDef("a_cafUrunler_rid").setSqlColumn("cafUrunler_rid").setLabel(context.getString(R.string.product)).setDataType("Int").setListSource("cafProductList").setViewType("dMultiSelectView"))
		.addMultiSelectField(new FieldDef("a_cafSiparisDetaylari_rid").setSqlColumn("cafSiparisDetaylari_rid").setDefaultValue("0").setDataType("Int").setViewType("None"))
		.addMultiSelectField(new FieldDef("cafSiparisler_rid").setExcludeFromQuery(true).setDefaultValue("").setDataType("Int").setViewType("None"))
		.addMultiSelectField(new FieldDef("posNeg").setExcludeFromQuery(true).setDefaultValue("").setViewType("None"))
		.addDrmField(context).resolveMultiValues(context);
	}
	/**
	 * Reuses the product list under a new title and adapter.
	 */
	public static RecordForm createRemainingInventory(Context context)
		{
		RecordForm rf=createProductList(context).setTitle(context.getString(R.string.remaining_inventory))
			.setSearchText(adapterInventoryRemaining.class.getName());
		// putExtra runs before setName, so SN keeps the base name cafProductList while the form is
		// renamed cafInventoryRemaining.
		return rf.putExtra("SN",rf.getName()).setName("cafInventoryRemaining");
		}
	/**
	 * Read-only view of inventory rows that still allows copying.
	 */
	public static RecordForm createInventoryTransactions(Context context)
		{
		// The inventory form filters a_cafSiparisDetaylari_rid to "0" by default; clearing that
		// default and resolving again removes the filter, and clearColumns drops the form's
		// columns.
		RecordForm rf=createInventory(context).setTitle(context.getString(R.string.inventory_transactions))
			.setAllowAdd(false).setAllowDelete(false).setAllowEdit(false).setAllowView(false).setAllowCopy(true)
			.setMultiColumnDefault("a_cafSiparisDetaylari_rid","").resolveMultiValues(context).clearColumns();
		// SN records the base name cafInventoryAnd before the rename.
		return rf.putExtra("SN",rf.getName()).setName("cafInventoryTransactions");
		}
	/**
	 * Built on the remaining-inventory form, which has already been renamed here, so the SN it set
	 * is overwritten below.
	 */
	public static RecordForm createInventoryWarning(Context context)
		{
		RecordForm rf=createRemainingInventory(context).setName("cafInventoryWarning")
			.setTitle(context.getString(R.string.inventory_warning_report))
			.setSearchText(adapterInventoryWarning.class.getName())
			.setListener(new RecordForm.RecordListener()
			{
				@Override
				public void onLoaded(DataRows rows)
				{
				}
				@Override
				public void onSaved(RecordForm recordForm)
				{
					// After a save, the product list is reloaded so its quantities are current,
					// and any listener on the inventory form is detached.
					ServerSync.findRequest("cafProductList").reload();
					ServerSync.findRequest("cafInventoryAnd").setListener(null);
				}
			});
		// Unlike the other derived forms, this one clears SN instead of pointing it at a base
		// form.
		return rf.putExtra("SN","");
		}
	public static RecordForm createProductList(Context context)
		{
		// Prints the report through ReportFactory2 each time a listener activity attaches.
		RecordForm rf=new RecordForm("cafProductList")
			{
			@Override
			public void onListenerAttached(BaseActivity activity)
				{
				super.onListenerAttached(activity);
				ReportFactory2.printReport(activity,this);
				}
			}.setQueryName("dr")
		.setTitle(context.getString(R.string.product)).setCompact(true).setSearchText(ReportActivity.class.getName())
		.setHideEmpty(true).setAutoSave(true);
		// Read-only list: adding, deleting, editing and viewing are all turned off.
		rf.setAllowAdd(false).setAllowDelete(false).setAllowEdit(false).setAllowView(false);
		// The name column is a raw SQL expression joining a.ack and b.ack with a newline, and its
		// empty table alias keeps it from being prefixed.
		rf.addField(new FieldDef("rid").setHidden(true).setLabel(context.getString(R.string.recordID)).setDataType("Int"))
			.addField(new FieldDef("ack").setSqlColumn("a.ack+'\n'+b.ack").setTableAlias("").setSearchable(true).setLabel(context.getString(R.string.name)).setDataType("VarChar"))
			.addField(new FieldDef("quantity").setSummable(true).setLabel(context.getString(R.string.quantity)).setGravity(Gravity.END)
				.setDataType("Decimal"));
		return rf.resolveMultiValues(context);
		}
	public static RecordForm createProductsReport(Context context)
		{
		// Not cacheable, three rows per page, and a level derived from 137sp converted to pixels.
		RecordForm rf=new RecordForm("cafProductReport")
			.setTitle(context.getString(R.string.products_report)).setAllowDelete(false).setAllowEdit(false)
			.setAllowAdd(false).setAllowView(false)
			.setPageSize(3).setLevel(AppUtils.spToPx(context,137)).setListable(false)
			.setSearchText(adapterProductsReport.class.getName()).setHideEmpty(true).setAutoSave(true)
			.setQueryName("dr").setCacheable(false);
		// Quantity columns use the minimum decimals and are summable; price is also summable but
		// keeps default decimals.
		rf.addField(new FieldDef("cafUrunler_rid").setHidden(true).setDataType("Int"))
			.addField(new FieldDef("ack").setAlias("product").setLabel(context.getString(R.string.product)).setDataType("VarChar"))
			.addField(new FieldDef("incoming").setSummable(true).setGravity(Gravity.END).setDecimals(AppUtils.minDecimals)
				.setLabel(context.getString(R.string.incoming)).setDataType("Decimal"))
			.addField(new FieldDef("outgoing").setSummable(true).setGravity(Gravity.END).setDecimals(AppUtils.minDecimals)
				.setLabel(context.getString(R.string.outgoing)).setDataType("Decimal"))
			.addField(new FieldDef("sold").setSummable(true).setGravity(Gravity.END).setDecimals(AppUtils.minDecimals)
				.setLabel(context.getString(R.string.sold)).setDataType("Decimal"))
			.addField(new FieldDef("remaining").setSummable(true).setGravity(Gravity.END).setDecimals(AppUtils.minDecimals)
				.setLabel(context.getString(R.string.remaining)).setDataType("Decimal"))
			.addField(new FieldDef("price").setSummable(true).setGravity(Gravity.END)
				.setLabel(context.getString(R.string.price)).setDataType("Decimal"));
		// Only the end date gets a default; the start date is left empty.
		rf.addMultiSelectField(new FieldDef("date1").setLabel(context.getString(R.string.start)).setDataType("DateTime").setViewType("dDateView"))
			.addMultiSelectField(new FieldDef("date2").setLabel(context.getString(R.string.end)).setDefaultValue(DateRanges.defaultEnd())
				.setDataType("DateTime").setViewType("dDateView"));
		return rf.resolveMultiValues(context);
		}
}
