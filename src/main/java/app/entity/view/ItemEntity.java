/*
 * Configures a RecordForm over masItems and picks a layout from the eRange type code: customers,
 * suppliers, expense types, delivery persons or a generic typed item. Each build method chains
 * RecordForm setters for name, title, query and row limit. It registers columns through
 * addSingleSelectField, addField and addMultiSelectField and fixes iType to the type code. After
 * the chosen build, the constructor sets ack as orderBy, phone1 as groupBy and email1 as table
 * prefix. DataTableAdapter reads these as the name and phone for contact icons.
 */
package app.entity.view;

import biz.taldarel.caferestoran.R;
import android.content.Context;

public class ItemEntity extends RecordForm
{
	/**
	 * Defaults to the customer layout.
	 */
	public ItemEntity(Context context)
	{this(context,1);}
	// 1 customers, 4 suppliers, 3 expense types, 10 delivery persons, other values generic item types
	public ItemEntity(Context context,int eRange) 
	{
		super("masItems");
		if(eRange==1)
		buildCustomerEntity(context);
		else if(eRange==4)
		buildSupplierEntity(context);
		else if(eRange==3)
		buildExpenseEntity(context);
		else if(eRange==10)
		buildDeliveryEntity(context);
	else
		{
		// The generic branch passes false for both price and color, so buildTypedEntity adds no
		// title column.
		Boolean showPrice=false;
		buildTypedEntity(context,eRange,showPrice,showPrice);
		}
		// Applied after every branch, whatever the value of eRange.
		setOrderBy("ack");
		setGroupBy("phone1");
		setTablePrefix("email1");
	}
	public final void addTitleColumn(Context context)
	{
		addDescriptionField(context.getString(R.string.colTitle));
	}
	public RecordForm buildCustomerEntity(Context context)
	{
		// Starts from the full supplier layout, then renames it. It removes the person and website
		// columns from the multi-select, single-select and field lists. It changes the iType
		// default from 4 to 1 and adds an extraInf column to the single-select and field lists.
		buildSupplierEntity(context)
		.setName("masCustomers")
		.setTitle(context.getString(R.string.titleClients))
		.removeMultiColumn("person").removeMultiColumn("website").removeSingleSelectColumn("person").removeSingleSelectColumn("website").removeField("person").removeField("website")
		.setColumnDefault("iType","1")
		.addSingleSelectField(new FieldDef("extraInf").setCaption(context.getString(R.string.colItemType)).setSqlType("VarChar").setViewType("dNoteView"))
		.addField(new FieldDef("extraInf").setCaption(context.getString(R.string.colItemType)).setSqlType("VarChar"))
		.resolveMultiValues(context);
		return this;
	}
	public RecordForm buildSupplierEntity(Context context)
	{
		addTitleColumn(context);
		// Each contact column (person, three phones, three emails, website, address and notes) is
		// registered three times: as a single-select field with its view type and width, through
		// addField, and as a multi-select field. Keep the three lists in step when adding or
		// removing a column, as buildCustomerEntity does.
		setTitle(context.getString(R.string.titleSuppliers))
		.setName("masSuppliers")
		.addRidAndAuditFields(context).setMaxRows(20000).setQueryName("qDS").setHideEmpty(true).addAckField(context)
		.addSingleSelectField(new FieldDef("iType").setDefaultValue("4").setFixed(true).setSqlType("Int").setViewType("None"))
		.addSingleSelectField(new FieldDef("person").setCaption(context.getString(R.string.colContactPerson)).setWidth(500).setSqlType("VarChar").setViewType("dEditText"))
		.addSingleSelectField(new FieldDef("phone1").setCaption(context.getString(R.string.colPhone)).setWidth(20).setSqlType("VarChar").setViewType("dPhoneView"))
		.addSingleSelectField(new FieldDef("phone2").setCaption(context.getString(R.string.colPhone2)).setWidth(20).setSqlType("VarChar").setViewType("dPhoneView"))
		.addSingleSelectField(new FieldDef("phone3").setCaption(context.getString(R.string.colPhone3)).setWidth(20).setSqlType("VarChar").setViewType("dPhoneView"))
		.addSingleSelectField(new FieldDef("email1").setCaption(context.getString(R.string.colEmail)).setWidth(50).setSqlType("VarChar").setViewType("dEmailView"))
		.addSingleSelectField(new FieldDef("email2").setCaption(context.getString(R.string.colEmail2)).setWidth(50).setSqlType("VarChar").setViewType("dEmailView"))
		.addSingleSelectField(new FieldDef("email3").setCaption(context.getString(R.string.colEmail3)).setWidth(50).setSqlType("VarChar").setViewType("dEmailView"))
		.addSingleSelectField(new FieldDef("website").setCaption(context.getString(R.string.colWebSite)).setWidth(500).setSqlType("VarChar").setViewType("dEditText"))
		.addSingleSelectField(new FieldDef("address").setCaption(context.getString(R.string.colAddress)).setSqlType("VarChar").setViewType("dNoteView"))
		.addSingleSelectField(new FieldDef("notes").setCaption(context.getString(R.string.colNotes)).setSqlType("VarChar").setViewType("dNoteView")).addField(new FieldDef("person").setCaption(context.getString(R.string.colContactPerson)).setSqlType("VarChar"))
		.addField(new FieldDef("phone1").setCaption(context.getString(R.string.colPhone)).setSqlType("VarChar"))
		.addField(new FieldDef("phone2").setCaption(context.getString(R.string.colPhone2)).setSqlType("VarChar"))
		.addField(new FieldDef("phone3").setCaption(context.getString(R.string.colPhone3)).setSqlType("VarChar"))
		.addField(new FieldDef("email1").setCaption(context.getString(R.string.colEmail)).setSqlType("VarChar"))
		.addField(new FieldDef("email2").setCaption(context.getString(R.string.colEmail2)).setSqlType("VarChar"))
		.addField(new FieldDef("email3").setCaption(context.getString(R.string.colEmail3)).setSqlType("VarChar"))
		.addField(new FieldDef("website").setCaption(context.getString(R.string.colWebSite)).setSqlType("VarChar"))
		.addField(new FieldDef("address").setCaption(context.getString(R.string.colAddress)).setSqlType("VarChar"))
		.addField(new FieldDef("notes").setSecondary(true).setCaption(context.getString(R.string.colNotes)).setSqlType("VarChar"))
	.addMultiSelectField(new FieldDef("person").setCaption(context.getString(R.string.colContactPerson)).setViewType("dEditText").setSqlType("VarChar"))
	.addMultiSelectField(new FieldDef("phone1").setCaption(context.getString(R.string.colPhone)).setViewType("dEditText").setSqlType("VarChar"))
	.addMultiSelectField(new FieldDef("phone2").setCaption(context.getString(R.string.colPhone2)).setViewType("dEditText").setSqlType("VarChar"))
	.addMultiSelectField(new FieldDef("phone3").setCaption(context.getString(R.string.colPhone3)).setViewType("dEditText").setSqlType("VarChar"))
	.addMultiSelectField(new FieldDef("email1").setCaption(context.getString(R.string.colEmail)).setViewType("dEditText").setSqlType("VarChar"))
	.addMultiSelectField(new FieldDef("email2").setCaption(context.getString(R.string.colEmail2)).setViewType("dEditText").setSqlType("VarChar"))
	.addMultiSelectField(new FieldDef("email3").setCaption(context.getString(R.string.colEmail3)).setViewType("dEditText").setSqlType("VarChar"))
	.addMultiSelectField(new FieldDef("website").setCaption(context.getString(R.string.colWebSite)).setViewType("dEditText").setSqlType("VarChar"))
	.addMultiSelectField(new FieldDef("address").setCaption(context.getString(R.string.colAddress)).setViewType("dEditText").setSqlType("VarChar"))
	.addMultiSelectField(new FieldDef("notes").setCaption(context.getString(R.string.colNotes)).setViewType("dEditText").setSqlType("VarChar"))
	.addDrmField(context).resolveMultiValues(context);
		return this;
	}
	public RecordForm buildDeliveryEntity(Context context)
	{
		// Delivery persons get only a phone column, a uid lookup into masUsers and a virtual
		// createUser button field, and no title is set here. iType is fixed to 10.
		addTitleColumn(context);
		setName("masDeliveryPersons").
		addRidAndAuditFields(context).setMaxRows(20000).setQueryName("qDS").setHideEmpty(true).addAckField(context)
		.addSingleSelectField(new FieldDef("iType").setDefaultValue("10").setFixed(true).setSqlType("Int").setViewType("None"))
		.addSingleSelectField(new FieldDef("phone1").setCaption(context.getString(R.string.colPhone)).setWidth(20).setSqlType("VarChar").setViewType("dPhoneView"))
		.addSingleSelectField(new FieldDef("uid").setLookupKey("uid").setCaption(context.getString(R.string.colUser)).setLookupTable("masUsers").setSqlType("Int").setViewType("dSingleSelectView"))
		.addSingleSelectField(new FieldDef("createUser").setCaption(context.getString(R.string.colLastCustomer)).setVirtual(true).setViewType("dButtonView"))
		.addField(new FieldDef("phone1").setCaption(context.getString(R.string.colPhone)).setSqlType("VarChar"))
		.addField(new FieldDef("uid").setSecondary(true).setSqlType("Int"))
		.addMultiSelectField(new FieldDef("phone1").setCaption(context.getString(R.string.colPhone)).setViewType("dEditText").setSqlType("VarChar"))
		.addDrmField(context);
		return this;
	}
	public RecordForm buildExpenseEntity(Context context){
		// Uses query dr, sets no row limit and adds no title column; iType is fixed to 3.
		setTitle(context.getString(R.string.cExp)).setName("cafExpenseTypes").addRidAndAuditFields(context).setQueryName("dr").setHideEmpty(true).addAckField(context)
		.addSingleSelectField(new FieldDef("iType").setDefaultValue("3").setFixed(true).setSqlType("Int").setViewType("None"))
		.addOrderFields(context)
		.addDrmField(context).resolveMultiValues(context);
		// Runs after the chain, so the ack field must exist by then; getField is called on it
		// directly and only its caption is changed.
		getField("ack").setCaption(context.getString(R.string.colExpenseType));
		return this;
	}
	public RecordForm buildTypedEntity(Context context,int eRange,Boolean showPrice,Boolean showColor)
	{
		if(showColor)
		addTitleColumn(context);
		// initForm receives showPrice, and its result takes the chained settings. iType is fixed
		// to eRange in the single-select list and defaults to eRange in the multi-select list; for
		// example, eRange 7 stores "7".
		initForm(context,showPrice).setQueryName("dr").setHideEmpty(true).setSearchText(TypedItemHandler.class.getName())
		.addSingleSelectField(new FieldDef("iType").setDefaultValue(eRange+"").setFixed(true).setSqlType("Int").setViewType("None"))
		.addMultiSelectField(new FieldDef("iType").setDefaultValue(eRange+"").setSqlType("Int").setViewType("None"))
		.resolveMultiValues(context);
		return this;
	}
	
}
