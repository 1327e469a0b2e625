/*
 * Binds a DataRows table to an Android list as a filterable adapter. It also supplies helpers that
 * build contact icons, contact action menus and caption/value table rows. Rows are read lazily
 * through getData, which caches them in cachedData and prefers presetData over a fresh load of
 * dataTableName from the ServerSync data store. The filter always searches the full table, stores
 * its matches as presetData and calls refresh to rebuild the cache. Three Boolean flags are
 * computed once from the entity and kept until resetCachedFlags clears them.
 */
package app.entity.view;

import biz.taldarel.caferestoran.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.BaseEntityActivity;
import biz.taldarel.lib.ServerSync;

public abstract class DataTableAdapter extends BaseAdapter implements Filterable
{
	public String dataTableName;
	public Context context;
	public RecordForm entity;
	/**
	 * Rows currently shown; null means getData must rebuild them on its next call.
	 */
	public DataRows cachedData=null;
	/**
	 * When presetData is set, getData uses it instead of loading the table, and the filter writes
	 * its matches here. cloneData makes getData replace a loaded table with its clone().
	 */
	public DataRows presetData=null; public boolean cloneData=false;
	public List<FieldDef> cols;
	/**
	 * -1 means the size has not been read yet; getFontSize then fetches it once from the activity.
	 */
	public int fontSize=-1;
	/**
	 * Row count recorded at the last load; getData compares it with cachedData to notice rows
	 * added or removed in place.
	 */
	public int dataCount=0;
	/**
	 * Last constraint published by the filter, kept so setFilter can apply it again.
	 */
	public CharSequence filterText=null;
	/**
	 * Null means not computed yet; the has/can methods fill these on their first call and return
	 * the stored answer afterwards.
	 */
	public Boolean contactEnabled=null;
	public Boolean addressEnabled=null;public Boolean contextActionsEnabled=null;
	public DataTableAdapter(Context context,String dataTableName)
	{
		this.context=context;
		this.dataTableName=dataTableName;
	}
	/**
	 * Takes the table name from the entity's display name and the columns from its field list.
	 */
	public DataTableAdapter(Context context,RecordForm entity)
	{
		this.context=context;
		this.entity=entity;
		this.dataTableName=entity.getDisplayName();
		cols=entity.getFields();
	}
	/**
	 * Returns a new list holding the non-null, non-hidden columns in their original order; a null
	 * input gives an empty list.
	 */
	public static List<FieldDef> getVisibleCols(List<FieldDef> cols)
	{
		List<FieldDef> visibleCols=new ArrayList<FieldDef>();
		if(cols!=null)
		{
			for(FieldDef col:cols)
			{
				if(col!=null&&!col.isHidden())
				{
					visibleCols.add(col);
				}
			}
		}
		return visibleCols;
	}
/**
 * phone and email must be non-null, since equals is called on them; pass empty strings for missing
 * values.
 */
public static ImageView newPersonIcon(final Context context,final String name,final String phone,final String email,boolean alternate){
	 ImageView imgIcon=ColorTheme.newImageView(context, 0);
 	// With neither a phone nor an email, the icon shows the no-contact image and gets no click
 	// listener.
 	if(phone.equals("")&&email.equals(""))
			{
			imgIcon.setImageResource(R.drawable.icNoContact);
			}else{
				if(alternate)
					imgIcon.setImageResource(R.drawable.icContactAlternate);
				else
				imgIcon.setImageResource(R.drawable.icContact);
            if(alternate)
                AppUtils.setBackgroundRes(imgIcon, R.drawable.bgAlternate);
            else
            	AppUtils.setBackgroundRes(imgIcon, R.drawable.bgDefault);
				 imgIcon.setOnClickListener(new View.OnClickListener() {
				       @Override
				       public void onClick(View v) {
				        showContactActions(context,name, phone,email);
				       }
				 });//imgIcon.onclick
			}
	return imgIcon;
}
/**
 * Requires context to be a BaseActivity, because it is cast without a check.
 */
public static void showContactActions(final Context context,final String name,final String phone,final String email)
{
	// Each row is one menu entry: rid selects the action, ack is the caption and res is the
	// drawable id as text. Rows are added in menu order, so the clicked position maps straight to
	// a row. With a phone, an empty name and no email, the rows are c, s and w, so position 2
	// opens the Whatsapp share.
	final DataRows actions=new DataRows().setColumns( new String[]{"rid","ack","res"});
	final BaseActivity activity=(BaseActivity)context;
	if(!phone.equals("")){
		actions.addRow(new String[]{"c",activity.getString(R.string.menuCall),R.drawable.icCall+""});
		actions.addRow(new String[]{"s","SMS",R.drawable.icSms+""});
		actions.addRow(new String[]{"w","Whatsapp",R.drawable.icWhatsapp+""});
	// The add-contact entry is offered only when there is both a phone and a name.
	if(!name.equals(""))
	actions.addRow(new String[]{"a",activity.getString(R.string.menuAddContact),R.drawable.icAddContact+""});}
	if(!email.equals("")){
		actions.addRow(new String[]{"e",activity.getString(R.string.menuEmail),R.drawable.icEmail+""});
	}
	BaseActivity.contextMenu(activity, actions, name+"\n"+phone, new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int pos, long id) {
			// A position with no matching row is ignored.
			Bundle selectedItem=actions.getRow(pos);
	 if(selectedItem==null)return;
	 String rid=selectedItem.getString("rid", "");
	 switch(rid){
	 case "c":
		 AppUtils.dialPhone(activity, phone);
		 break;
	 case "a":
		 AppUtils.addContact(activity,name,phone);
		 break;
	case "s":
		AppUtils.sendSms(activity, phone, "");
		break;
	case "e":
		AppUtils.sendEmail(activity, email,"","");
		break;
	case "w":
		AppUtils.shareToWhatsapp(activity, phone, "");
		break;
	 }//switch rid
		}//action selected
	});
}//showContactActions
@Override
public int getCount() {
 // getCount and getItem both go through getData, so the first call may load the table.
 DataRows rows=getData();
 if(rows==null)
	 return 0;
 else
	return rows.getRowCount();
}
@Override
public Object getItem(int pos) {
	DataRows rows=getData();
	if(rows==null)
		return null;
	else
		return rows.getRow(pos);
}
@Override
public long getItemId(int pos) {
	return pos;
}
	public DataRows getDataRows() { return getData(); }
	public DataRows getData()
	{
		// Returns the cached rows if present, else adopts presetData, else loads the table. Each
		// load path records the row count and notifies the list.
		if(cachedData!=null)
	{
			// Example: 5 rows are loaded, so dataCount is 5; a 6th is then added to the same
			// DataRows. The entity activity is restarted and dataCount becomes 6.
			if(cachedData.getRowCount()!= dataCount)
			{
				restartEntityActivity();
				updateDataCount(cachedData);
			}
	return cachedData;
	}
	else if(presetData!=null)
	{
		// presetData stays set after it is adopted, so each refresh shows the same preset rows
		// until it is cleared.
		cachedData=presetData;
		updateDataCount(cachedData);
		return cachedData;
	}else{
		  // A missing table becomes an empty DataRows, so this path never returns null.
		  cachedData=loadDefaultData();
		  if(cachedData!=null)
		{
			if(isCloneData())
    		{
    			cachedData=cachedData.clone();
    		}
		}
    	else
    		cachedData=new DataRows();
		updateDataCount(cachedData);
		return cachedData;
		}
	}
	public DataRows loadDefaultData()
	{
		return ServerSync.getDataStore().getTable(dataTableName);
	}
@Override
public Filter getFilter() {
// A new Filter is built on every call, so its items cache lives only as long as that Filter.
Filter filter=new Filter(){
	public List items=null;
	// Reads from loadDefaultData rather than cachedData, so each search runs over the full table
	// and not over the previous matches.
	public final List loadItems(){
		if(items!=null)return items;
		DataRows rows=loadDefaultData();
		if (rows!=null)items= rows.getRows();
		else items=new ArrayList();
		return items;
	}
	@Override
	public FilterResults performFiltering(CharSequence constraint) {
		FilterResults results=new FilterResults();
		// A null or empty constraint leaves the results empty with values null, which
		// publishResults treats as clearing the filter.
		if(constraint!=null&&constraint.length()>0){
       // The constraint is lowercased once here; matchesField lowercases each value and tests
       // containment.
       String lowerConstraint=constraint.toString().toLowerCase();
			  List<Bundle> list= loadItems();
			 List list2=new ArrayList();
		  for(Bundle mrow : list){
		   if(matchesBundle(DataTableAdapter.this,mrow, lowerConstraint )){ 
			list2.add(mrow);
		   }//if
		   }//for
		   results.count=list2.size();
		   results.values=list2;
		   	  }//if no filter
		
		return results;
	}
	@Override
	public void publishResults(CharSequence constraint,FilterResults results) {
		// Matches become presetData, wrapped in a new DataRows. Otherwise presetData is cleared,
		// so refresh goes back to the full table.
		if(constraint!=null&&constraint.length()>0&&results.values!=null)
	DataTableAdapter.setPresetData(DataTableAdapter.this,new DataRows().setRows((ArrayList)results.values));
		else
		DataTableAdapter.setPresetData(DataTableAdapter.this, null);
		refresh();//refresh works with presetData
		// Stored after the refresh so that setFilter can replay it later.
		filterText=constraint;
	}
};//Filter
  return filter;
}
 public static DataRows setPresetData(DataTableAdapter adapter,DataRows data)
{
	adapter.presetData=data;
	return data;
}
 public DataRows setRows(DataRows data) { return setPresetData(this, data); }
	public int getFontSize()
	{
		if(fontSize==-1)
			setFontSize(readFontSize());
		return fontSize;
	}
	    public int readFontSize(){
			// Casts the context to BaseActivity without a type check; a null context yields 0.
			BaseActivity activity=(BaseActivity)getContext();
			if(activity==null)
				return 0;
			return activity.getFontSize();
		}
	public boolean isCloneData(){
		return cloneData;
	}
	public Boolean hasPhoneField()
	{
		// True only when an entity exists, is printable and has a groupBy column; the answer is
		// stored in contactEnabled.
		return contactEnabled==null?(contactEnabled=getEntity()!=null
		 &&getEntity().getPrintable()&&getEntity().getGroupBy()!=null):contactEnabled;
	}
	public Boolean hasAddressFields()
	{
		// Same test as hasPhoneField, plus an orderBy column; the answer is stored in
		// addressEnabled.
		return addressEnabled==null?(addressEnabled=getEntity()!=null
		 &&getEntity().getPrintable()&&getEntity().getGroupBy()!=null && getEntity().getOrderBy()!=null):addressEnabled;
	}
	public Boolean hasAnyContact()
	{
		return (hasPhoneField()||hasAddressFields()||canOpenContextMenu());
	}
	// adds the "ack" column in front when the columns lack it
	public void ensureAckColumn()
	{
		// ensureDefaultCols runs first so that getCols is non-null and non-empty before the loop;
		// if it has just added ack, the loop returns at once.
		ensureDefaultCols();
		for(FieldDef col:getCols())
			if(col.getName().equals("ack"))return;
		getCols().add(0,new FieldDef("ack"));
	}
	// falls back to the "ack" column when no columns are set
	public void ensureDefaultCols()
	{
		if(getCols()==null||getCols().size()==0)
		{
			cols=new ArrayList<FieldDef>();
			// Prefers the entity's own ack field definition; otherwise a new displayed one is
			// created.
			if(getEntity()!=null&&getEntity().getField("ack")!=null)
				cols.add(getEntity().getField("ack"));
			else
				cols.add(new FieldDef("ack").setDisplayed(true));
		}
	}
	public ImageView createPersonIcon(String name,String phone){
		return createPersonIconWithFlag(name, phone, false);
	}
	public ImageView createPersonIconWithFlag(String name,String phone,boolean alternate){
 return newPersonIcon( getContext(),name,phone,"",alternate);	 
	}
	 public Boolean canOpenContextMenu()
	 {
		 // Adds to the address test that the context must be a BaseActivity, which is the type
		 // showContactActions casts to.
		 return contextActionsEnabled==null?(contextActionsEnabled=getEntity()!=null
		 &&getEntity().getPrintable()&&getEntity().getGroupBy()!=null && getEntity().getOrderBy()!=null
		 && getContext() instanceof BaseActivity):contextActionsEnabled;
	 }
	 public ImageView createRowPersonIcon(int row,boolean alternate){
		 // The name comes from the entity's orderBy column and the phone from its groupBy column
		 // in the given row, so a non-null entity is needed. With ItemEntity these columns are ack
		 // and phone1.
		 return createPersonIconWithFlag(getData().getValue(row, getEntity().getOrderBy()),getData().getValue(row, getEntity().getGroupBy()), alternate);
	 }
	    public void addRow(TableLayout table,int row,String col,String caption)
	    {
	    	addRowIfPresent(table, row, col, caption,false);
	    }//gets value from data table itself
	 public void addCurrencyRow(final int row,TableLayout table,String col,String caption)
	 {
		 // Values that parse to 0 add no row; other values are formatted with the default decimals
		 // and shown through buildValueRow.
		 double val=AppUtils.parseNumber(getData().getValue(row, col));
		 if(val!=0)
			 table.addView(buildValueRow(AppUtils.formatDecimalUs(val, AppUtils.defaultDecimals),caption));
	 }
		public void addRowIfPresent(TableLayout tbl,int row,String column,String caption,boolean topRow){
	 // The row is skipped when the value is the empty string. The topRow argument is passed on as
	 // the bold flag, while the row itself is always built as a padded row with white text and a
	 // colon.
	 String val=getData().getValue(row, column);
	if(!val.equals(""))tbl.addView(buildRow(val,caption, false, topRow, true, false, true));
		}//addRowIfPresent
		public TableRow buildValueRow(String val,String caption) {
			// Builds a row with a right-aligned value and a weighted caption, with no padding,
			// colon, bold or white text.
			return buildRow(val, caption, true, false, false, true, false);
		}//buildValueRow
	 /**
	  * right aligns the value to the end, wh makes every text bold and caps makes every text
	  * white. topRow gives the caption layout weight instead of padding, and colon adds a middle
	  * column.
	  */
	 public TableRow buildRow(String val,String caption,boolean right,boolean wh,boolean caps,boolean topRow,boolean colon)
	 {
		final int dpAmount = 7;
		final int dpAmountPadding = 10;
		// Non-top rows get 7dp of top padding and 10dp of side padding, converted to pixels for
		// this context.
		final int pixels = AppUtils.dpToPx(getContext(),dpAmount);
		final int pixelsPadding = AppUtils.dpToPx(getContext(),dpAmountPadding);
		 TableRow row = new TableRow(getContext());
		 row.setGravity(Gravity.CENTER_VERTICAL);
		 TextView col=ColorTheme.newTextView(getContext());
		 col.setText(caption);
		 if(topRow)
		 ColorTheme.setViewWeight(col);
		 else
		 col.setPadding(pixelsPadding, pixels, pixelsPadding,0 ); 
		 if(wh)
			 col.setTypeface(null,Typeface.BOLD);	 
		 if(caps)
			 col.setTextColor(Color.WHITE);
		 row.addView(col);
		 if(colon){
		 col=ColorTheme.newTextView(getContext());
		 // The colon shows only when there is a caption; otherwise the middle column is empty.
		 col.setText(caption.equals("")?"":":");
		 if(!topRow)
		 col.setPadding(0, pixels, 0,0 ); 
		 if(wh)
		  col.setTypeface(null,Typeface.BOLD);	
		 if(caps)
			 col.setTextColor(Color.WHITE);
  		row.addView(col);
		 }//if colon
  		 col=ColorTheme.newTextView(getContext());
  		  
  		 if(!topRow)
  		 col.setPadding(pixelsPadding, pixels, pixelsPadding,0 ); 
  		 col.setText(val);
  		 if(right)
  	 	 col.setGravity(Gravity.END);
  		 if(wh)
  		 col.setTypeface(null,Typeface.BOLD);	
  		 if(caps)
  			 col.setTextColor(Color.WHITE);
  		row.addView(col);
		 return row;
	 }//buildRow
	public LinearLayout newLineForDivider(){
		LinearLayout line=new LinearLayout(getContext());
		line.setBackgroundColor(Color.LTGRAY);
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A height of 1 is in pixels, which gives a hairline divider across the full width.
		lp.height=1;
		line.setLayoutParams(lp);
		return line;
	}
	public final void updateDataCount(DataRows data)
	{
		// Null data counts as 0 rows; notifyDataSetChanged makes the list read getCount and its
		// items again.
		dataCount=data==null?0:data.getRowCount();
		notifyDataSetChanged();
	}
	public void setFilter()
	{
		// Runs the stored filter text again, if there is any; does nothing when no filter was
		// applied.
		if(filterText!=null&&filterText.length()>0)
			getFilter().filter(filterText);
	}
	public final void restartEntityActivity()
	{
		if(getContext()==null||!(getContext() instanceof BaseEntityActivity)||getEntity()==null)
			return;
		 try{
			  BaseEntityActivity activity=(BaseEntityActivity)getContext();
			  // Starts a new instance of the same activity class with its title and the entity
			  // name as extras, then finishes the current one. Any exception leaves the current
			  // activity as it is.
			  Intent intent = new Intent(getContext(), activity.getClass());
			  intent.putExtra("title",activity.getTitle());
			  intent.putExtra("entityName",entity.getName());
			  activity.startActivity(intent);
			  activity.finish();
		 }catch(Exception ex){
		 }
	}
public DataTableAdapter refresh()
{
	// Dropping the cache makes getData rebuild it from presetData or the table and notify the
	// list.
	cachedData=null;
	getData();
	return this;
}

	 public static Boolean matchesBundle(DataTableAdapter adapter,Bundle bundle,String constraint)
	 {
		 return adapter.matchesAnyColumn(bundle, constraint);
	 }
public final Boolean matchesAnyColumn(Bundle bundle,String constraint)
{
	// Every column in cols is searched, hidden ones included; with no column list, only the ack
	// value is checked.
	if(bundle!=null){
		if(cols!=null){
			for(FieldDef f:cols){
				if(matchesField(bundle,constraint,f.getName()))
					return true;
			}//for
		}else if(bundle.containsKey("ack")){
			return matchesField(bundle,constraint,"ack");
		}
	}
	return false;
}//matchesAnyColumn
 public final boolean matchesField(Bundle bundle,String constraint,String colName)
 {
	 // A missing key gives null and counts as no match. Example: the constraint "ali" matches the
	 // value "Alice" because "alice" contains it.
	 String value=bundle.getString(colName);
	   if(value!=null){
			 if(value.toLowerCase().contains(constraint))
	   return true;
		 }//if contains
	   return false;
 }//matchesField
public DataTableAdapter setDataTableName(String tableName)
{
	dataTableName=tableName;
	return this;
}
	public List<FieldDef> getCols() {
	 return cols;
}
public DataTableAdapter setCols(List<FieldDef> cols) {
	this.cols = cols;
	return this;
}
public void setVisibleCols()
{
	setCols(getVisibleCols(getCols()));
}
public String getDataTableName() {
	return dataTableName;
}	
public Context getContext() {
	return context;
}
public DataTableAdapter setContext(Context context) {
	this.context = context;
	return this;
}	
	public RecordForm getEntity() {
		return entity;
	}
	public DataTableAdapter setEntity(RecordForm entity) {
		this.entity = entity;
		return this;
	}
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	public void resetCachedFlags()
	{
		// Clears the three stored flags so the next has/can call computes them again, for example
		// after setEntity.
		contactEnabled=addressEnabled=contextActionsEnabled=null;
	}
public void setCloneData(boolean cloneData) {
	this.cloneData = cloneData;
}
public DataTableAdapter setData(DataRows data) {
	// Sets the cache directly, skipping presetData, cloning and the table load; dataCount is left
	// unchanged.
	this.cachedData=data;
	return this;
}
}
