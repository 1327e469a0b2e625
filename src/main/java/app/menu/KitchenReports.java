/*
 * Builds the kitchen order screen and the helpers that map order status codes to icons, colours
 * and text. createKitchen works out a kitchen id from the print id and hands it to
 * createKitchenReport. createKitchenReport returns a RecordForm subclass whose canSend turns the
 * checkbox fields into query filters and a sort string before each query. Its loadResult then
 * trims the rows, thins out ready lines and replaces user codes with names from masUsersList. The
 * users table is reloaded in canSend when it has no result, so it is normally available by the
 * time loadResult runs.
 */
package app.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;

import biz.taldarel.caferestoran.R;
import biz.taldarel.caferestoran.adapterKitchen;
import biz.taldarel.caferestoran.kitchenActivity;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.dMainActivity;

import app.entity.view.DataRows;
import app.entity.view.DateRanges;
import app.entity.view.FieldDef;
import app.entity.view.RecordForm;
import app.entity.view.ReportFilter;

import java.util.List;

public abstract class KitchenReports
{
	/**
	 * Uses the dMainActivity instance as the context whenever one exists, so string and colour
	 * lookups don't depend on the caller's context.
	 */
	public static RecordForm createKitchen(Context context, final String printId)
	{
		if(dMainActivity.getInstance()!=null)
		{
			context=dMainActivity.getInstance();
		}
		// The kitchen id is the numeric tail of printId plus one; see incrementedId.
		return createKitchenReport(context,printId,incrementedId(printId));
	}
	public static RecordForm createKitchenReport(final Context context, String printId, final String kitchenId)
	{
		RecordForm rf=new RecordForm(printId)
			{
				@Override
				public void onResume()
					{
					super.onResume();
					// The title follows the printer currently held in cafPrint_rid, not the
					// kitchenId the form was built with.
					setTitle(PrinterSettings.getAckText(context,findMultiColumn("cafPrint_rid").getValue()));
					}
				@Override
				public boolean canSend()
					{
					RecordForm waiter=ServerSync.findRequest("masUsersList");
					if(waiter.loadResult()==null)
						waiter.reload();
					ServerSync.findRequest("cafPrint").reload();
					ServerSync.findRequest("cafBtPrinters").reload();
					// When showClosedOrders is "1", closedStatus becomes empty (no filter);
					// otherwise it becomes "1". This replaces the kitchenId default set below.
					setMultiColumnValue("closedStatus",getMultiColumnValue("showClosedOrders").equals("1")?"":"1");
					String showReadyOrders=getMultiColumnValue("showReadyOrders");
					String showReadyLines=getMultiColumnValue("showReadyLines");
					// status filters order headers to "0,1" unless ready orders are shown.
					// statusDetail filters lines and is cleared when either checkbox is on,
					// because showing ready orders also shows ready lines.
					setMultiColumnValue("status",showReadyOrders.equals("1")?"":"0,1");
					setMultiColumnValue("statusDetail",(showReadyOrders.equals("1")||showReadyLines.equals("1"))?"":"0,1");
					FieldDef hidePrinted=findMultiColumn("printedForKitchen");
					// Printed lines are never hidden when rowSel is "1" or the printer may not
					// print; otherwise printedForKitchen mirrors the hidePrinted checkbox.
					if(getMultiColumnValue("rowSel").equals("1") || !PrinterSettings.isPrintAllowed(getMultiColumnValue("cafPrint_rid")))
						{
						hidePrinted.setValue("");
						}
					else
						{
						hidePrinted.setValue(findMultiColumn("hidePrinted").getValue().equals("1")?"1":"");
						}
					//sort by
					StringBuilder sb=new StringBuilder();
					// The first sort key depends on the new-orders-first setting: "1" gives a.rid
					// desc, "2" gives a.timeReady, a.rid, and anything else (including an
					// exception or no validator) gives a.rid.
					try
						{
						if(getValidator()!=null)
							{
							String newOrderFirst=kitchenActivity.getNewOrdersFirst((BaseActivity)getValidator().getContext());
							if(newOrderFirst.equals("1")) {sb.append("a.rid desc");}
							else if(newOrderFirst.equals("2")) {sb.append("a.timeReady, a.rid");}
							else sb.append("a.rid");
							}
						else {sb.append("a.rid");}
						}
					catch(Exception e)
						{sb.append("a.rid");}
					// Any exception in this block is swallowed, so the sort simply goes without
					// the g and d keys.
					try
						{
						// The print extra is used once: it is cleared before it is read, so only
						// the next query uses the printer's own sorting, and later queries fall
						// back to the kitchen sort setting.
						if(!getExtra("print").equals(""))
							{
							putExtra("print","");
							Bundle printBundle=PrinterSettings.getPrintBundle(getMultiColumnValue("cafPrint_rid"));
							if(printBundle!=null)
								{
								String sorting=printBundle.getString("sorting","");
								if(sorting.equals("2"))
									{
									sb.append(",g.sira,g.ack,d.sira,d.ack");
									}
								}
							}
						else if(getValidator()!=null && kitchenActivity.getKitchenSort((BaseActivity)getValidator().getContext()).equals("2"))
							{
							sb.append(",g.sira,g.ack,d.sira,d.ack");
							}
						}
					catch(Exception e){}
					// Every sort ends with c.sira,c.rid. For example, new-orders-first "1" with
					// kitchen sort "2" and no print extra gives "a.rid
					// desc,g.sira,g.ack,d.sira,d.ack,c.sira,c.rid". The fallback gives
					// "a.rid,c.sira,c.rid", which equals the sort field's default.
					sb.append(",c.sira,c.rid");
					setMultiColumnValue("sort",sb.toString());
					return super.canSend();
					}
				// Returns the row's miType cell as an integer.
				public final int getMiType(DataRows rows,int row)
					{
					String status=rows.getCell(row,"miType");
					return AppUtils.parseInteger(status);
					}
				// Groups rows by rid and, inside each order, drops rows with miType 3 that sit
				// first or last in the group or directly follow another miType 3 row. For example,
				// types [1,3,3,2] become [1,3,2], and [3,1,3] becomes [1].
				public final void removeReadyLines(DataRows rows)
					{
					if(rows.getCount()==0) return;
					// Creates a temporary table under a unique name; each group row lists its
					// member row indexes in "*rows".
					DataRows orders=rows.groupBy(DateRanges.uniqueName(),new String[]{"rid"},new String[]{});
					if(orders==null) return;
					// Both loops run backwards because List.remove(int) shifts later rows down, so
					// the walk relies on visiting higher indexes before lower ones.
					for(int i=orders.getCount()-1;i>=0;--i)
						{
						Bundle order=orders.getRow(i);
						List<Integer> items=order.getIntegerArrayList("*rows");
						if(items==null) continue;
						int lastChild=items.size()-1;
						for(int j=lastChild;j>=0;--j)
							{
							int row=items.get(j);
							int miType=getMiType(rows,row);
							if(miType==3)
								{
								// j-1 is read only after the check on j == 0, so the previous-row
								// lookup below never goes out of the group's bounds.
								if(j==lastChild || j==0) {rows.getRows().remove(row);continue;}
								//if previous item is also ready, then remove current one
								if(getMiType(rows,items.get(j-1))==3) {rows.getRows().remove(row);}
								}
							}
						}
					// Drops the temporary grouping table so it doesn't pile up in the data store;
					// it is not dropped if grouping returned null.
					ServerSync.getDataStore().removeTable(orders.getTableName());
					}
				@Override
				public DataRows loadResult()
					{
					DataRows rows=super.loadResult();
					if(rows==null)return null;
					if(rows.getError()!=null)return rows;
					rows.setStatus("0");
					ReportFactory2.trimRows(rows);
					removeReadyLines(rows);
					// Each iUsr code is replaced with the ack of the user whose usr matches it;
					// codes with no match keep their value.
					DataRows users=ServerSync.getDataStore().findTable("masUsersList");
					if(users!=null && users.getRows()!=null)
						{
						List<Bundle> rowset=rows.getRows();
						if(rowset==null) return rows;
						for(Bundle r:rowset)
							{
							for(Bundle user:users.getRows())
								{
								if(user.getString("usr","").equals(r.getString("iUsr","")))
									{
									r.putString("iUsr",user.getString("ack"));
									break;
									}
								}
							}
						}
					return rows;
					}
			}
		.setTitle(PrinterSettings.getAckText(context,kitchenId)).setSendOnSave(true).setAllowDelete(false)
		.setAllowEdit(false).setAllowAdd(false).setAllowView(false)
		.setSearchText(adapterKitchen.class.getName())
		.setAutoSave(true).setAutoRefresh(true).setExpanded(true)
		.putExtra("checkForChangeFields","rid,quantity")
		.setQueryName("cafodr").putExtra("SN","cafKitchen")
		.addField(new FieldDef("rid").setAlias("orderId")
			.setLabel(context.getString(R.string.order_id)).setDataType("Int"))
		.addField(new FieldDef("oDate").setAlias("date").setDataType("DateTime").setLabel(context.getString(R.string.date)))
		.addField(new FieldDef("tableName").setLabel(context.getString(R.string.table)).setDataType("VarChar"))
		.addField(new FieldDef("product").setLabel(context.getString(R.string.product)).setDataType("VarChar"))
		.addField(new FieldDef("quantity").setSummable(true).setLabel(context.getString(R.string.quantity))
			.setGravity(Gravity.END).setDataType("Decimal"))
		.addField(new FieldDef("description").setLabel(context.getString(R.string.description)).setSearchable(true).setDataType("VarChar"))
		.addField(new FieldDef("productNotes").setLabel(context.getString(R.string.notes)).setDataType("VarChar"))
		.addField(new FieldDef("customer").setLabel(context.getString(R.string.customer)).setDataType("VarChar"))
		.addField(new FieldDef("phone1").setLabel(context.getString(R.string.phone1)).setDataType("VarChar"))
		.addField(new FieldDef("address").setLabel(context.getString(R.string.address)).setDataType("VarChar"))
		.addField(new FieldDef("oNotes").setLabel(context.getString(R.string.notes)).setDataType("VarChar"))
		.addField(new FieldDef("personCount").setLabel(context.getString(R.string.person_count)).setDataType("Int"))
		.addField(new FieldDef("delivery").setLabel(context.getString(R.string.delivery_person)).setDataType("VarChar"))
		.addField(new FieldDef("category").setLabel(context.getString(R.string.category)).setDataType("VarChar"))
		.addField(new FieldDef("invoiceId").setDataType("Int").setLabel(context.getString(R.string.invoice_id)))
		.addField(new FieldDef("timeReady").setLabel(context.getString(R.string.time_to_be_ready)).setDataType("VarChar"))
		.addMultiSelectField(new FieldDef("rid").setTableAlias("a").setDataType("Int").setViewType("None"))
		.addMultiSelectField(new FieldDef("date1").setTableAlias("a").setSqlColumn("tarih1").setLabel(context.getString(R.string.start))
			.setDefaultValue(DateRanges.defaultStart()).setDataType("DateTime").setViewType("dDateView"))
		.addMultiSelectField(new FieldDef("status").setDefaultValue("0,1").setTableAlias("a").setSqlColumn("durum").setDataType("Int").setViewType("None"))
		.addMultiSelectField(new FieldDef("statusDetail").setDefaultValue("0,1").setTableAlias("c").setSqlColumn("durum").setDataType("Int").setViewType("None"))
		.addMultiSelectField(new FieldDef("floor").setTableAlias("f").setSqlColumn("cafKatlar_rid")
			.setLabel(context.getString(R.string.floors)).setDataType("Int").setListSource("cafFloorList").setViewType("dMultiSelectView"))
		.addMultiSelectField(new FieldDef("cafPrint_rid").setDefaultValue(kitchenId).setDataType("Int").setViewType("None"))
		.addMultiSelectField(new FieldDef("category").setTableAlias("d").setSqlColumn("cafUrunTurleri_rid")
			.setLabel(context.getString(R.string.categories)).setDataType("Int").setListSource("cafCategoryList").setViewType("dMultiSelectView"))
		.addMultiSelectField(new FieldDef("showClosedOrders").setExcludeFromQuery(true).setDefaultValue("").setLabel(context.getString(R.string.show_closed_orders)).setDataType("Int").setViewType("dCheckBox"))
		.addMultiSelectField(new FieldDef("closedStatus").setExcludeFromQuery(true).setDefaultValue(kitchenId).setDataType("Int").setViewType("None"))
		.addMultiSelectField(new FieldDef("showReadyOrders").setExcludeFromQuery(true).setLabel(context.getString(R.string.show_ready_orders)).setDataType("Int").setViewType("dCheckBox"))
		.addMultiSelectField(new FieldDef("showReadyLines").setExcludeFromQuery(true).setLabel(context.getString(R.string.show_ready_lines)).setDataType("Int").setViewType("dCheckBox"))
		.addMultiSelectField(new FieldDef("hidePrinted").setExcludeFromQuery(true).setLabel(context.getString(R.string.hide_printed_lines)).setDataType("Int").setViewType("dCheckBox"))
		.addMultiSelectField(new FieldDef("rowSel").setDefaultValue("").setDataType("Int").setViewType("None"))
		.addMultiSelectField(new FieldDef("printedForKitchen").setDefaultValue("").setDataType("Int").setViewType("None"))
		.addMultiSelectField(new FieldDef("sort").setExcludeFromQuery(true).setDefaultValue("a.rid,c.sira,c.rid").setDataType("VarChar").setViewType("None"));
		// Listeners are attached to the resolved form because the lookup must find the field
		// instances the form actually uses.
		final RecordForm drm=rf.resolveMultiValues(context);
		// Checking showReadyOrders also sets the showReadyLines filter to "1"; unchecking it
		// leaves showReadyLines as it is.
		drm.findMultiColumn("showReadyOrders").setOnChangeListener(new FieldDef.FieldChangeListener()
			{
			@Override
			public void onChanged(FieldDef fd)
				{
				String v=fd.getValue();
				if(!v.equals("1")) return;
				ReportFilter rl=drm.findMultiColumn("showReadyLines").getFilter();
				if(rl!=null) {rl.setFilterValue(v);}
				}
			});
		return drm;
	}
	/**
	 * Replaces every "0#" to "3#" marker with that status's icon; for example, "2#Soup" becomes
	 * statusIcon("2") + "Soup". An empty string is returned as it is, and null throws on equals.
	 */
	public static String replaceStatusIcons(String text)
		{
		if(!text.equals(""))
			{
			for(String status:new String[]{"0","1","2","3"})
				{
				text=text.replace(status+"#",statusIcon(status));
				}
			}
		return text;
		}
	/**
	 * Status "2" and "3" colours come from resources; "1" uses the primary colour, and any other
	 * value, including "0", uses the dark primary colour.
	 */
	public static int statusColor(Context context,String status)
	{
		switch(status)
		{
			case "1":return AppUtils.primaryColor;
			case "2":return androidx.core.content.ContextCompat.getColor(context,R.color.colorReady);
			case "3":return androidx.core.content.ContextCompat.getColor(context,R.color.colorFinish);
			default:return AppUtils.primaryDarkColor;
		}
	}
	/**
	 * Unknown statuses give an empty string, so replaceStatusIcons removes their markers only for
	 * codes 0 to 3.
	 */
	public static String statusIcon(String status)
	{
		switch(status)
		{
			case "0":return AppUtils.hourglassIcon;
			case "1":return "\uD83C\uDF73";
			case "2":return "\uD83C\uDF5B";
			// Status 3 returns one of two different icon strings, chosen by whether the API level
			// is below 23.
			case "3": return (Build.VERSION.SDK_INT<23)?"\uD83C\uDF74":"\uD83C\uDF7D";
			default:return "";
		}
	}
	/**
	 * Any status other than "1" to "3", including "0", reads as waiting.
	 */
	public static String statusText(Context context,String status)
	{
		switch(status)
		{
			case "1":return context.getString(R.string.preparing);
			case "2":return context.getString(R.string.ready);
			case "3":return context.getString(R.string.finish);
			default:return context.getString(R.string.waiting);
		}
	}
	/**
	 * Parses everything from index 10 onward and adds one. For example, a tail of "4" gives "5".
	 * Ids shorter than ten characters make substring throw.
	 */
	public static String incrementedId(String id)
	{
		return ""+(AppUtils.parseInteger(id.substring(10))+1);
	}
}
