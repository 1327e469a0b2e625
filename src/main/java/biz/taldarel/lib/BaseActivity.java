/*
 * Base activity for the entity screens, shared by every screen that shows, filters, edits or
 * exports a RecordForm. A screen sets baseEntity, then loadEntity syncs through ServerSync and
 * fillList pushes the data into the entity's theme, validator or callbacks, optionally playing a
 * sound when rows change. Saves, deletes and drm toggles all mark the entity pending, start a
 * ServerSync and act in the completion callback. Language, keep-screen and filter values are
 * persisted in small files and preferences and cached in static fields of AppUtils and ServerSync.
 * The static tapLock is shared by all instances and drops overlapping taps.
 */
package biz.taldarel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import app.entity.view.UiTask;
import app.entity.view.PhotoRow;
import app.entity.view.CheckBoxCell;
import app.entity.view.CheckBoxItem;
import app.entity.view.CheckableView;
import app.entity.view.ChoiceField;
import app.entity.view.ColorPalette;
import app.entity.view.ColorTheme;
import app.entity.view.DataRows;
import app.entity.view.DataTableAdapter;
import app.entity.view.DateRanges;
import app.entity.view.DetailRowView;
import app.entity.view.EditTextCell;
import app.entity.view.EmailInputField;
import app.entity.view.FieldDef;
import app.entity.view.FieldValidator;
import app.entity.view.FileStore;
import app.entity.view.FlagRow;
import app.entity.view.FormBuilder;
import app.entity.view.FormCallbacks;
import app.entity.view.ItemEntity;
import app.entity.view.PlaceholderLabelView;
import app.entity.view.LinkRowView;
import app.entity.view.LinkedTextRow;
import app.entity.view.NumberField;
import app.entity.view.NumericInput;
import app.entity.view.PasswordInput;
import app.entity.view.PlainViewItem;
import app.entity.view.PurchaseRowAdapter;
import app.entity.view.RadioFormField;
import app.entity.view.RecordForm;
import app.entity.view.RecordListAdapter;
import app.entity.view.ReportActivity;
import app.entity.view.ReportFilter;
import app.entity.view.RightAlignedTextView;
import app.entity.view.StatusTextItem;
import app.entity.view.StringResources;
import app.entity.view.TitledRow;
import app.entity.view.TaggedLayout;
import app.entity.view.TextInputItem;
import app.entity.view.ToggleRow;
import app.entity.view.VerticalView;

import pdf.PdfPrinter;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the per-screen state that the helper classes below read back: the selected field waiting
 * for a result, the media player, share targets and the record-count baseline for change sounds.
 * Most views and dialogs are built from the create* factories, which subclasses can override.
 */
public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
	/**
	 * One lock for the whole process, used with tryLock so a second tap while a handler is running
	 * is ignored rather than queued. Handlers release it in a separate try and only when
	 * isHeldByCurrentThread, so a failed tryLock never leads to an unlock.
	 */
	public static final ReentrantLock tapLock = new ReentrantLock(); 
	/**
	 * Volatile because soundAndVibrate, writeFilters and keepScreenOn run work through
	 * UiTask while the UI thread may replace the entity.
	 */
	public volatile RecordForm baseEntity;
	public MediaPlayer mediaPlayer;
	public SoundCallback beforeSound;
	public String soundFileName;
	/**
	 * Request codes for startActivityForResult: acHelp is used by select lists and the printer
	 * picker and is the only code onActivityResult handles here; acEdit is used when opening a
	 * detail screen.
	 */
	public static final int acHelp = 1;
	public static final int acEdit = 2;
	public static final int acOther = 3;
	/**
	 * Row count seen at the last watched fill; -1 means no baseline yet, and checkVoice plays
	 * nothing until setRecordCount has stored a real count.
	 */
	public int recordCount=-1;
	
    /**
     * A fontSize of 0 keeps the text view's default size.
     */
    public static void contextMenu(final BaseActivity a, DataRows data,
			String title, final AdapterView.OnItemClickListener clickListener) {
    	contextMenu(a,data,title,0,clickListener);
	}
    /**
     * Shows DataRows as a titled list in a dialog with a close button; a tapped row is passed to
     * clickListener and the dialog closes only if the listener does not throw.
     */
    public static void contextMenu(final BaseActivity a, DataRows data,
			String title, int fontSize, final AdapterView.OnItemClickListener clickListener) {
		ListView lv = new ListView(a);
		lv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		AppUtils.setBackgroundRes(lv, ColorPalette.list_background);
		final PurchaseRowAdapter adapter = new PurchaseRowAdapter(a,new ItemEntity(a));
		adapter.setRows(data);
		
		adapter.setEntity(null);
		lv.setAdapter(adapter);
		// The height of row 0 is used for every row, so the list is sized for all rows at once and
		// the outer ScrollView does the scrolling. For example, 4 rows of 48 px with 1 px dividers
		// give 4*48 + 4*1 = 196 px.
		int rowPx = AppUtils.measureListItemHeight(lv, 0);
		AppUtils.setHeight(lv, (adapter.getCount() * rowPx) + (adapter.getCount() * lv.getDividerHeight()));
		ScrollView sl = new ScrollView(a);
		// The dialog is created before the listeners below so both the close icon and a row tap
		// can dismiss it.
		final AlertDialog alertDialog= new AlertDialog.Builder(a).setView(sl).create();
		
		TableLayout tableLayout = AppUtils.createDefaultTableLayout(a);
		tableLayout.setBackgroundColor(Color.WHITE);
		
		sl.addView(tableLayout);
		
		// The header row holds the title and the close icon, coloured with AppUtils.primaryColor.
		TableRow tr = FormBuilder.buildRow(a,true);
		tr.setBackgroundColor(AppUtils.primaryColor);
		tableLayout.addView(tr);
		
		TextView v= ColorTheme.createTextView(a);
		v.setText(title);
		if (fontSize>0) v.setTextSize(fontSize);
		v.setTextColor(Color.WHITE);
		ColorTheme.setViewWeight(v);
		tr.addView(v);
		
		final int horizontalPadding = AppUtils.dpToPx(a, 7);
		final int verticalPadding = AppUtils.dpToPx(a, 5);
		ImageView v2 = ColorTheme.createImageView(a, ColorPalette.header_button);
		v2.setLayoutParams(FormBuilder.createCellParams());
		
		v2.setImageResource(ColorPalette.ic_close);
		v2.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		tr.addView(v2);
		v2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    alertDialog.dismiss();
			}
		});
		tableLayout.addView(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> p1, View v, int p3, long p4)
			{
				// While another tap holds tapLock this tap is dropped. A listener exception leaves
				// the dialog open and shows its message as a toast.
				if(!tapLock.tryLock())return;
				try{
				clickListener.onItemClick(p1, v, p3, p4);
				alertDialog.dismiss();
				}catch(Exception ex)
				{
					AppUtils.showToast(adapter.getContext(), ex.getMessage());	
				}
				try{
					if(tapLock.isHeldByCurrentThread())
						tapLock.unlock();
				}catch(Exception ex){}
			}
		});
		// A failure of show() is reported as a toast instead of reaching the caller.
		try{
		alertDialog.show();
		} catch(Exception ex)
		{
			AppUtils.showToast(a, ex.getMessage());
		}	
    }

    /**
     * The field a pending result belongs to. openSelectList and createBtPrinterView set it before
     * starting a picker, and onActivityResult writes the returned rid into it.
     */
    public ReportFilter selectedView;
	
	public String getLanguage() {
    	return loadLanguage(getApplicationContext());
	}
	
	/**
	 * The language is cached in the static AppUtils.fallbackName, so appLan.txt is read at most
	 * once per process. An empty file or a read failure falls back to the device locale's language
	 * code.
	 */
	public static String loadLanguage(Context context)
	{
		if(AppUtils.fallbackName==null){
			try{
				AppUtils.fallbackName=FileStore.readFile("appLan.txt", context);
				if(AppUtils.fallbackName.equals("")){
					setDefaultLanguage();
				}
			}catch(Exception ex){
				setDefaultLanguage();
			}
		}	
		return AppUtils.fallbackName;
	}

	/**
	 * Persists the language and updates the cache at once. The locale itself is applied only when
	 * an activity attaches its context or runs updateConfiguration, so screens created afterwards
	 * pick it up.
	 */
	public void setLanguage(String language)
	{
		FileStore.writeFile("appLan.txt", language, getApplicationContext());
		AppUtils.fallbackName=language;
		AppUtils.usesCommaDecimal=null;
	}

	/**
	 * Key is the base entity name plus "afs", or just "afs" with no base entity; "0" is returned
	 * when nothing is stored.
	 */
	public static String getFontSizeFromSP(BaseActivity ba)
	{	
		String key = getEntityKey(ba)+"afs";		
        return ba.getSP(key, "0");
	}
	
	public String getFontSizeFromSP()
	{	
        return getFontSizeFromSP(this);
	}
	
	/**
	 * Stores the size through AppUtils.savePrefWithPrefix and updates the in-memory fontSize, so
	 * getFontSize does not reread preferences.
	 */
	public static void setFontSizeToSP(BaseActivity ba, String fontSize)
	{
        AppUtils.savePrefWithPrefix(ba, getEntityKey(ba)+"afs", ""+fontSize);
        ba.setFontSize(AppUtils.parseInteger(fontSize));
	}

	
	public void setFontSizeToSP(String fontSize)
	{
        setFontSizeToSP(this, fontSize);
	}
	
	/**
	 * Reads Resources.getSystem(), the device configuration, not this activity's locale-overridden
	 * resources; on N and later the first entry of the locale list is used.
	 */
	public static Locale getSystemLocale(){
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Resources.getSystem().getConfiguration().locale;
    }
	
	public static void setDefaultLanguage(){
        AppUtils.fallbackName = getSystemLocale().getLanguage();
    }

	/**
	 * Returns true only when ServerSync.getUserProjectField found an entity; a null name clears
	 * baseEntity and returns false.
	 */
	public boolean setBaseEntityByName(String entityName)
	{
		if(entityName==null){
		 	setBaseEntity(null);
			return false;
		}
    	setBaseEntity(ServerSync.getUserProjectField(entityName));
    	return baseEntity!=null;
	}

    /**
     * soundAndVibrate resets mediaPlayIndex to 1 before playback and each completion restarts the
     * player while index < mediaPlayCount. With mediaPlayCount 3 the sound plays 3 times.
     */
    public int mediaPlayIndex=0;
    public int mediaPlayCount = 1;
	/**
	 * One-shot share targets: the PDF share methods use them once and then reset them to "".
	 */
	public String shareEmail="",sharePhone="";
	public Boolean vibrateEnabled =true;
	public Boolean whatsappEnabled = false;
	/**
	 * True from onStart to onStop, readable through isWorking.
	 */
	public boolean working=true;
	/**
	 * -1 means not loaded yet; getFontSize reads the stored value on first use.
	 */
	public int fontSize=-1;
	
	/**
	 * The context received before locale wrapping; printWebView asks it for the print service.
	 */
	public Context originalContext;

	@Override
	public void attachBaseContext(Context context) {
		originalContext = context;
        super.attachBaseContext(wrapContextLocale(context));
	}
    /**
     * On N_MR1 and later it returns a configuration context in the saved language and sets the JVM
     * default locale. On older versions it returns the context unchanged and onCreate applies the
     * locale through updateConfiguration.
     */
    public final Context wrapContextLocale(Context originalContext) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            Locale locale = new Locale(loadLanguage(originalContext));
            Locale.setDefault(locale);
            Configuration config = originalContext.getResources().getConfiguration();
            config.setLocale(locale);
            return originalContext.createConfigurationContext(config);
        } else {
            return originalContext;
        }
    }
    public final void logError(Exception ex,String entityName){
    	ServerSync.reportException(this,ex,entityName);
    }
	public void enableHomeButton(){
		try{
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		// Enable the Up button
		if(actionBar!=null)
		actionBar.setDisplayHomeAsUpEnabled(true);
		} catch(NullPointerException ex)
		{

		}
	}
	/**
	 * An empty or null val toggles the current drm value: "1" becomes "0", anything else becomes
	 * "1". Nothing happens when ServerSync.trySync returns true. After a sync without error,
	 * showErrorAndFinish runs.
	 */
	public void setUpdateDrm(final RecordForm entity,String val,Context context) {
			if(ServerSync.trySync(context))return;
			if (val==null || val.equals("")) {
				if(entity.getDrmValue().equals("1"))
					val="0";
				else
					val="1";
			}
			entity.fetchData(val);
			entity.markPending();
			new ServerSync().sync(this, new ServerSync.SyncCallback() {
				@Override
				public void onComplete()
				{
					if(!ServerSync.getHasError())
					showErrorAndFinish();
				}
			});
		}
	/**
	 * Works like setUpdateDrm but for deletion. onEntityDeleted runs after finish has been
	 * requested and only when the sync reported no error.
	 */
	public void setDelete(RecordForm entity) {
		if(ServerSync.trySync(this))return;
			entity.prepareDelete().markPending();
            new ServerSync().sync(this, new ServerSync.SyncCallback() {
                @Override
                public void onComplete()
                {
                    if(!ServerSync.getHasError()){
						showErrorAndFinish();
						onEntityDeleted();
					}
                }
            });
	}
	/**
	 * Hook for subclasses, empty here; see setDelete for when it runs.
	 */
	public void onEntityDeleted() {

	}
    /**
     * The file is written only when the value differs from the static cache, so repeated calls
     * with the same flag do no I/O.
     */
    public void setKeepScreen(Boolean flag)
    {
    	if(ServerSync.reloadFlag!=flag){
            ServerSync.reloadFlag=flag;
            FileStore.writeFile("ks.txt", (flag)?"1":"0", getApplicationContext());
    	}
    }
    /**
     * Lazy read: any stored content other than "0", including an empty file, means keep the screen
     * on. The result stays cached in ServerSync.reloadFlag for the process.
     */
    public Boolean isKeepScreen()
    {
        if(ServerSync.reloadFlag==null)
        {
        	String data = FileStore.readFile("ks.txt", getApplicationContext());
            ServerSync.reloadFlag=!data.equals("0");
        }
        return ServerSync.reloadFlag;
    }

	public static void showDatePickerFor(BaseActivity a, ReportFilter v)
    {
    	a.showDatePicker(v);
    }

	/**
	 * The dialog is built once and reused, so message and isLogin only take effect on the first
	 * call. The title is inserted at index 0 of the registration view's first child, which must be
	 * a LinearLayout.
	 */
	public void showLogin(String message, final Boolean isLogin)
	{
		if(loginDialog==null){
			RegistrationView v = new RegistrationView(this,message,isLogin);
			v.setListener(new RegistrationView.OnSubmitListener() {
				@Override
				public void onSubmit(String email, String password)
				{
					loginClick(email, password);
				}
			});
			TextView tv = AppUtils.createTitleView(this,getString(StringResources.login_title));
			((LinearLayout)v.getChildAt(0)).addView(tv,0);
			Drawable rd = AppUtils.createRoundedDrawable(0.0F, Color.WHITE, AppUtils.primaryColor, AppUtils.dpToPx(this,2));
			AppUtils.setBackgroundCompat(v,rd);
			loginDialog= new AlertDialog.Builder(this)
					.setView(v)
					.create();
		}
		loginDialog.show();
	}

	public void loginClick(String email, String password) {
	}

	public void dismissLogin() {
		if(loginDialog!=null)
			loginDialog.dismiss();
	}
	public AlertDialog loginDialog;
	/**
	 * Opens a date picker for a field; read-only fields are ignored. The start values come from
	 * the field's current text when DateUtil can parse it, otherwise from the current time.
	 */
	public final void showDatePicker(final ReportFilter sender)
    {
        if(sender.isReadOnly())return;
        DateRanges prevDate = new DateRanges(sender.getValue());
    	int year,month,day,hour,minute;
    	if(prevDate.isValid()){
    		year=prevDate.getYear();
    		// DateUtil months count from 1 and DatePickerDialog months from 0, so a stored month 3
    		// opens the picker at month 2.
    		month=prevDate.getMonth()-1;
    		day=prevDate.getDay();
    		hour=prevDate.getHour();
    		minute=prevDate.getMinute();
    	}else {
    		// Получить текущую дату
    		final Calendar c = Calendar.getInstance();
    		year = c.get(Calendar.YEAR);
    		month = c.get(Calendar.MONTH);
    		day = c.get(Calendar.DAY_OF_MONTH);
			hour=c.get(Calendar.HOUR_OF_DAY);
			minute=c.get(Calendar.MINUTE);
			
    	}

        // Hour and minute travel to DatePickerCallback so a later time picker for date-time fields
        // starts from the old or current time.
        DatePickerDialog ad = new DatePickerDialog(this, 
			new DatePickerCallback(this,sender,hour,minute), year, month,
                                                  day);
	
		ad.setTitle(getString(StringResources.select_date));
		// The dialog is its own button listener, so DatePickerDialog's built-in handling still
		// reports the date on the positive button.
		ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringResources.ok), ad);
		ad.setButton(AlertDialog.BUTTON_NEGATIVE, getString(StringResources.cancel), ad);
		
		ad.show();
    }
	/**
	 * Static accessors let the anonymous task in soundAndVibrate read and replace the player
	 * through the captured activity reference.
	 */
	public static MediaPlayer setMediaPlayer(BaseActivity a,MediaPlayer value){a.mediaPlayer=value;return value;}
	public static MediaPlayer getMediaPlayer(BaseActivity a){return a.mediaPlayer;}
	
	public void beforeFill(RecordForm entity){}

    public void afterFill(RecordForm entity){}

    /**
     * Returns "" without a base entity; used as the prefix of per-entity preference keys such as
     * the font size.
     */
    public static String getEntityKey(BaseActivity ba)
    {
		RecordForm entity = ba.getBaseEntity();
		if(entity==null)return "";
        return entity.getEntityName();
    }

    public void setSoundFileName(String fileName){
    	soundFileName = fileName;
	}

	public void setBeforeSound(SoundCallback callback){
		beforeSound = callback;
	}
    
	public static final int acContact=90;
 	public void pickContact(){
		pickPhoneContact();
	}
	/**
	 * Asks for a phone number row through the phone_v2 directory type. resolveActivity avoids a
	 * crash when no app handles the pick and shows a toast instead. The result comes back with
	 * request code acContact.
	 */
	public void pickPhoneContact() {
		// Create an intent to "pick" a phone contact
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/phone_v2");
		if(intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, acContact);
		}
		else{
			AppUtils.showToastRes(this,StringResources.no_app_contact);
		}
	}	

	/**
	 * Adds the picked contact as a new record of the base entity (name and phone fields), saves
	 * it, and on success refills the list. Any exception from the later search-view calls is
	 * ignored.
	 */
	public void onContactPicked(Uri contactData) {
		final ContactInfo contactInfo = readContact(contactData);
		if(contactInfo.found)
		{
			final RecordForm entity = getBaseEntity();
			if(entity==null)return;
			entity.createRecord(this);
			entity.setFieldValue(entity.getNameField(),contactInfo.name);
			entity.setFieldValue(entity.getPhoneField(),contactInfo.phone);
			if(ServerSync.trySync(this))return;
			entity.prepareSave(this).markPending();
			new ServerSync().sync(this, new ServerSync.SyncCallback() {
					@Override
					public void onComplete()
					{
						if(!ServerSync.getHasError()){
							fillList(entity);
							showLoadError();
							if(entity.getValidator()!=null&&entity.getValidator().getSearchView()!=null)
								try{
								entity.getValidator().getSearchView().onActionViewExpanded();
								entity.getValidator().getSearchView().setQuery(contactInfo.name,false);
								}catch(Exception ex)
								{

								}
						}
					}
				});
		}
	}

	/**
	 * Queries only the "data1" and "display_name" columns and reads the first row. found stays
	 * false when there is no base entity, no row or a query error, and an error is also shown as a
	 * toast.
	 */
	public ContactInfo readContact(Uri contactData) {
		ContactInfo contactInfo = new ContactInfo();
		if(getBaseEntity()==null)return contactInfo;
		
		Cursor c = null;
		try {
			String[] projection = new String[] { "data1", "display_name" };
			
			c = getContentResolver().
				query(contactData, projection, null, null, null);

			if (c!=null && c.moveToFirst()) {
				contactInfo.phone = c.getString(c.getColumnIndex(projection[0]));
				contactInfo.name = c.getString(c.getColumnIndex(projection[1]));
				contactInfo.found=true;
				return contactInfo;
			}
		}catch(Exception ex){
			AppUtils.showToast(this,ex.getMessage());
		}finally{
			if(c!=null)c.close();
		}
		
		return contactInfo;
	}
	/**
	 * Default values let callers read name and phone without null checks when found is false.
	 */
	public class ContactInfo{
		public Boolean found=false;
		public String name="";
		public String phone="";
	}
	public void onActivityCreated(){
	}

	/**
	 * Runs only until the entity reports its filters as read. Each filter gets the preference
	 * value stored under entity name plus key, defaulting to its saved value. "uid" always takes
	 * its saved value, and a stored "0" for a dCheckBox becomes "". Returns this so calls can be
	 * chained.
	 */
	public BaseActivity readFilters(RecordForm entity) {
		if(!entity.isFiltersRead()){
			for(FieldDef ef : (List<FieldDef>) entity.getFilterFields()){
				if(ef.getKey().equals("uid"))
				{
					ef.setValueAndNotify(ef.getSavedValue());
					continue;
				}
				String val = getSP(entity.getEntityName() + ef.getKey(),ef.getSavedValue());
				if(val.equals("0")&&ef.getViewType().equals("dCheckBox"))val="";
				ef.setValueAndNotify(val);
			}
			entity.setOffline(true);
		}
		return this;
	}

	/**
	 * Writes to this activity's private preferences and skips fields of view type "None", "uid",
	 * hidden fields and DateTime fields that are not sortable. Keys are the pref prefix plus
	 * entity name plus field key.
	 */
	public void saveFilters(RecordForm entity) {
		 String p= AppUtils.getPrefPrefix();
		 SharedPreferences sp = getPreferences(0);
		 SharedPreferences.Editor editor =sp.edit();
			for(FieldDef ef : (List<FieldDef>) entity.getFilterFields())
				if(!ef.getViewType().equals("None")&&!ef.getKey().equals("uid")&&!ef.isHidden()&&
						(ef.getType().equals("DateTime")==false||ef.isSortable()))
				{
					editor.putString(p + entity.getEntityName() + ef.getKey(), ef.getCurrentValue());
				}
			editor.apply();
		}
	/**
	 * Saves the filters on a background task so preference writes stay off the calling thread.
	 */
	public void writeFilters(final RecordForm entity) {
		new UiTask(this)
		{
			@Override
			public void runInBackground()
			{
				saveFilters(entity);
			}
		}.execute();
	}

	public View getContentView(){
		// The decor view's first child is the activity's top-level content container.
		return ((ViewGroup)getWindow().getDecorView()).getChildAt(0);
	}

	/**
	 * Adds the view only when that container is a CoordinatorLayout or a LinearLayout; with any
	 * other container the view is silently not added.
	 */
	public void addContentView(View view){
		View contentView = getContentView();
		if(contentView instanceof CoordinatorLayout)
			((CoordinatorLayout)contentView).addView(view);
		else if(contentView instanceof LinearLayout)
			((LinearLayout)contentView).addView(view);
	}

	public void fillList(RecordForm entity) {
        fillList(entity,false);
    }
	/**
	 * Pushes entity data into its display. It is synchronized on EntityRegistry.class, the same
	 * monitor loadEntity uses while starting a load. Order: beforeFill, report fill, exactly one
	 * of theme, validator or callbacks (checked in that order), onDisplayed, count text, sound check,
	 * afterFill.
	 */
	public void fillList(RecordForm entity, Boolean playSound) {
        synchronized(EntityRegistry.class){
        beforeFill(entity);
		DataRows data = null;
		if(entity.getReport()!=null){
			entity.getReport().fill(entity);
		}
		if(entity.getTheme()!=null)
		{
			// With no steps the theme gets all data; otherwise it gets the filtered data.
			if(entity.getSteps().size()==0)
				entity.getTheme().show(entity.getData(),entity.getFields());
			else
				entity.getTheme().show(entity.getFilteredData(),entity.getFields());
		}
		else
		if(entity.getValidator()!=null)
		{
			FieldValidator lv = entity.getValidator();

			lv.requestLayout();

			{
				DataTableAdapter adapter = entity.getValidator().getAdapter();
				if (adapter != null) {
					try {
						// An existing adapter is refreshed in place. If that throws, the same
						// adapter is attached again and the message shown. Without an adapter a
						// new one is built by getAdapterFromEntity.
						adapter.refresh().setFilter();
					} catch (Exception ex) {
						lv.setAdapter(adapter);
						AppUtils.showToast(this, ex.getMessage());
					}
				} else lv.setAdapter(getAdapterFromEntity(entity));

			}
		}
		else
		if(entity.getCallbacks()!=null)
		{
		FormCallbacks lv = entity.getCallbacks();

		lv.requestLayout();

		{
			DataTableAdapter adapter = entity.getCallbacks().getAdapter();
			if (adapter != null) {
				try {
					adapter.refresh().setFilter();
				} catch (Exception ex) {
					lv.setAdapter(adapter);
					AppUtils.showToast(this, ex.getMessage());
				}
			} else lv.setAdapter(getAdapterFromEntity(entity));

		}
		}

		entity.onDisplayed();
		
		// The count shown is visible rows, size minus hidden count; for example 10 rows with 3
		// hidden show 7. Any failure here, such as missing data, is ignored and the label may stay
		// hidden.
		try{
			if(entity.getTextView()!=null){
				entity.getTextView().setVisibility(View.GONE);
			data=entity.getData();
		AppUtils.setCountText(entity.getTextView(), data.size()-data.getHiddenCount());
		entity.getTextView().setVisibility(View.VISIBLE);
			}
		}
		catch(Exception ex){
		}
		
		// checkVoice compares against the baseline from the previous fill and then stores the new
		// one, so it must run after the data is in place.
		checkVoice(entity, playSound);
		afterFill(entity);
        }
    }
	public Boolean isWhatsapp() {
		return whatsappEnabled;
	}
	/**
	 * Format 0 gives HTML, 1 JSON, 2 XML, and any other value TSV text with a .csv name and
	 * application/csv type. Empty or missing data only shows a toast. The mail subject is the base
	 * entity's name, not the exported entity's.
	 */
	public void exportEntity(RecordForm entity, int format) {
		try
		{
			if(entity.getData()==null||entity.getData().size()==0){
				AppUtils.showToast(this, getString(StringResources.no_data));
				return;
			}
			File f=null;
			if(format==0)
			 f = FileStore.createTempFile(entity.getEntityName(),".html",entity.toHtml(this),this);
			else if(format==1)
			 f = FileStore.createTempFile(entity.getEntityName(),".json",entity.toJson(this),this);
			 else if(format==2)
			 f = FileStore.createTempFile(entity.getEntityName(),".xml",entity.toXml(this),this);
			 else f = FileStore.createTempFile(entity.getEntityName(),".csv",entity.toTsv(this),this);
			if (f != null) {
				 // From API 24 a FileProvider content URI with authority "<package>.provider" is
				 // used, which that provider must be configured to serve; older versions share a
				 // plain file URI.
				 Uri uri = (android.os.Build.VERSION.SDK_INT >= 24)?
					FileProvider.getUriForFile(this, AppUtils.getAppPackage(this.getApplicationContext()) + ".provider", f):
					Uri.fromFile ( f );
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, (getBaseEntity().getName()));	
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

				String title="";
				if(format==0)
				{
				sendIntent.setType("text/html");
				title="HTML";
				}
				else
					if(format==1)
						{
						sendIntent.setType("text/json");
						title="JSON";
						}
					else
					if(format==2)
						{
						sendIntent.setType("text/xml");
						title="XML";
						}
					else{
						sendIntent.setType("application/csv");
					    title="CSV";
					}
				
				startActivity(Intent.createChooser(sendIntent, title));
			}
		}
		catch(Exception ex)
		{
			AppUtils.showToast(this, ex.getMessage());
		}
	}
	
	/**
	 * Keeps the off-screen WebView referenced while its page loads; onPageFinished clears it.
	 */
	public WebView webView;
	public static WebView setWebViewFor(BaseActivity a,WebView value){a.webView=value;return value;}
	public static void printToPdfFor(BaseActivity a, WebView mWb,String doc,PdfCallback callback){a.printToPdf(mWb,doc,callback); }
	public static void printWebViewFor(BaseActivity a, WebView mWb){a.printWebView(mWb); }
	/**
	 * Loads html into a new off-screen WebView. When the page finishes it either opens the system
	 * print dialog (print true) or writes a PDF and reports through callback. Below KitKat it only
	 * shows a toast.
	 */
	public final void renderHtmlToPdf(String html, final boolean print,final String doc,final PdfCallback callback){
		try{
		if (isPrintUnsupported()) return;
		
			WebView mWebView = new WebView(BaseActivity.this);
			// The client is set before loading so onPageFinished is delivered. Returning false
			// from both URL overrides lets the WebView load links itself.
			mWebView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						return false;
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return false;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						if (print) {
							printWebViewFor(BaseActivity.this,view);
						} else {
							printToPdfFor(BaseActivity.this, view,doc,callback);
						}
						setWebViewFor(BaseActivity.this, null);
					}
				});
			mWebView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
			webView=mWebView;
		}catch(Exception ex)
		{
			AppUtils.showToast(this,getString(StringResources.print_error));
		}
		
	}

	/**
	 * Writes the page as a PDF on an ISO A8 page at 600 dpi with no margins into the external
	 * cache dir under doc. PdfPrinter's finish and failure map to onPdfCreated and onPdfCancelled.
	 */
	public final void printToPdf(WebView view, String doc, final PdfCallback callback){
		try{
			if (isPrintUnsupported()) return;
			int sdk = Build.VERSION.SDK_INT;
			if (sdk < Build.VERSION_CODES.KITKAT) return;
			PrintAttributes attributes = new PrintAttributes.Builder()
					.setMediaSize(PrintAttributes.MediaSize.ISO_A8)
					.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
					.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
			new PdfPrinter(attributes).print(
					sdk >= Build.VERSION_CODES.LOLLIPOP ? view.createPrintDocumentAdapter("doc" + Math.random())
							: view.createPrintDocumentAdapter(),
					getExternalCacheDir(), doc, new PdfPrinter.Callback() {
						@Override
						public void onFinish(String fileName) {
							callback.onPdfCreated(fileName);
						}

						@Override
						public void onFailure() {
							callback.onPdfCancelled();
						}
					});
		}catch(Exception ex){
			AppUtils.showToast(this, ex.getMessage());
		}
	}

	/**
	 * Opens the system print dialog for the page on ISO A7 with no margins, using the print
	 * service of the unwrapped originalContext. Failures become a toast with the error text.
	 */
	public final void printWebView(WebView view){
		int sdk = Build.VERSION.SDK_INT;
		if (sdk < Build.VERSION_CODES.KITKAT) return;
		try{
			PrintManager printManager = (PrintManager) originalContext.getSystemService(Context.PRINT_SERVICE);
			PrintDocumentAdapter adapter = sdk >= Build.VERSION_CODES.LOLLIPOP
					? view.createPrintDocumentAdapter("doc" + Math.random())
					: view.createPrintDocumentAdapter();
			PrintAttributes attributes = new PrintAttributes.Builder()
					.setMediaSize(PrintAttributes.MediaSize.ISO_A7)
					.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
			printManager.print("doc" + Math.random(), adapter, attributes);
		}catch(Exception ex){
			AppUtils.showToast(this, getString(StringResources.print_error) + " - " + ex.getMessage());
		}
	}
	
	public void doWebViewPrint(String html){
		renderHtmlToPdf(html,true,"",null);
	}
	
	/**
	 * Shows the not-supported toast as a side effect when it returns true, so callers only need to
	 * return.
	 */
	public final boolean isPrintUnsupported(){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			return false;
		}
		else{
			AppUtils.showToast(this,getString(StringResources.print_not_supported));
			return true;
		}
	}
	
	/**
	 * Callers receive the PDF path in onPdfCreated, or onPdfCancelled on failure.
	 */
	public void createPdf(String html,String doc,PdfCallback callback){
		renderHtmlToPdf(html,false,doc,callback);
	}

	public interface PdfCallback{
		void onPdfCreated(String fileName);
		void onPdfCancelled();
	}
	
	@Override
	public void onStart() {
			working=true;
		super.onStart();

	}
	public boolean isWorking() {
		return working;
	}
	@Override
	public void onStop() {
			working=false;
		super.onStop();

	}
	
	public interface SoundCallback
    {    	
		void call();
	}

    public RecordForm getBaseEntity(){
        return baseEntity;
    }
    public void setBaseEntity(RecordForm e){
        baseEntity=e;
    }
    /**
     * entity.getSearchText() names the adapter class. An empty name gives a RecordListAdapter.
     * ReportActivity and RecordListAdapter are built directly; any other class is built by
     * reflection with (activity, entity). Reflection takes the first entry of getConstructors(),
     * whose order Java does not define, so such classes should have a single public constructor.
     */
    public DataTableAdapter getAdapterFromEntity(RecordForm entity){
    	try{
    	if(entity.getSearchText()!=null&&!entity.getSearchText().equals(""))
		{
    		if(entity.getSearchText().equals(ReportActivity.class.getName())){
    			return new ReportActivity(this, entity);
			}
    		if(entity.getSearchText().equals(RecordListAdapter.class.getName())){
    			return new RecordListAdapter(this, entity);
			}
    		return (DataTableAdapter) Class.forName(entity.getSearchText()).getConstructors()[0].newInstance(this,entity);
		}
		} catch(Exception ex){
			try{
				if(entity.getDataSource()!=null){
					return (DataTableAdapter) entity.getDataSource().getClass().getConstructors()[0].newInstance(this,entity);
				}
				logError(ex,entity.getSearchText());
			}catch(Exception ex2){
				logError(ex2,entity.getSearchText());
			}
		}
		return new RecordListAdapter(this,entity);
	}
	public void openRecordDetail(RecordForm entity, int position) {
		openDetailActivity(entity.getDetailClassName(), entity.getEntityName(), position);
	}
	public void openDetail(RecordForm entity){
		openDetailActivity(entity.getDetailClassName(), entity.getEntityName(),-1);
	}
	/**
	 * An empty className opens dDetailActivity, otherwise the class is loaded by name. The entity
	 * name and position (-1 from openDetail) go as extras, with request code acEdit. tapLock drops
	 * a second tap while this call is running.
	 */
	public void openDetailActivity(String className,String entityName,int position)
	{

		if(!tapLock.tryLock())return;

		try{
		Intent i;
		if(className.equals("")){
		i=new Intent(this, dDetailActivity.class);
		}else
		i=new Intent(this, Class.forName(className));
		i.putExtra("entityName", entityName);
		i.putExtra("position", position);
		startActivityForResult(i, acEdit);
		}catch(Exception ex){
			AppUtils.showToast(this, getString(StringResources.open_error)+ " - "+ex.getMessage());
		}
		try{
			if(tapLock.isHeldByCurrentThread())
				tapLock.unlock();
		}catch(Exception ex){}
	}
	
	/**
	 * Shows the error_load toast, then finishes with RESULT_OK.
	 */
	public void showErrorAndFinish()
	{
		showLoadError();
		finishWithResult();
	}
	/**
	 * A cached entity is refilled at once with no sound and no server call. Otherwise, under the
	 * EntityRegistry lock, it clears the main progress state, gives up if ServerSync.trySync
	 * returns true, marks the entity pending and starts a load. The reload flag is also passed as
	 * playSound, so only reloads can trigger change sounds.
	 */
	public void loadEntity(final RecordForm entity,final boolean reload){
        if(entity==null)return;
		if(entity.isCached()){
			fillList(entity,false);
		}
        else{try
            {
				synchronized(EntityRegistry.class){

				dMainActivity.setInProgress(false);
				if(ServerSync.trySync(this))return;
				entity.markPending();
					new ServerSync().load(this,reload, new ServerSync.SyncCallback() {
							@Override
							public void onComplete() {
								if (!ServerSync.getHasError())
									fillList(entity, reload);
							}

						});}
            }
            catch(Exception ex)
            {
                AppUtils.showToast(this,ex.getMessage());
            }
        }
    }
	/**
	 * Reads a string preference through AppUtils.getPrefString with def as the fallback.
	 */
	public String getSP(String key, String def){
        return AppUtils.getPrefString(this,key, def);

	}
	public void whatsapp(String text, String mobileTo) {
		AppUtils.shareToWhatsapp(this, text, mobileTo);
	}
	public void sendEmail(String email, String subj) {
		AppUtils.addContact(this, email, subj);
	}
	public void sms(String text, String mobileTo) {
		AppUtils.sendSms(this, text, mobileTo);
	}
	
	public String getShareEmailForPdf(){return shareEmail;}
	public void setShareEmailForPdf(String text){shareEmail=(text!=null)?text:"";}
	/**
	 * Strips "+" and spaces so the number fits the phone-based jid; for example "+12 345" gives
	 * "12345".
	 */
	public String getSharePhoneForPdf(){return sharePhone.replace("+","").replace(" ","");}
	public void setSharePhoneForPdf(String text){sharePhone=(text!=null)?text:"";}
	public void  setWhatsapp(Boolean b){whatsappEnabled=b;}
	public void setVibrate(Boolean b){
		vibrateEnabled=b;
	}
	/**
	 * On a background task: runs beforeSound, stops and releases any previous player, then plays
	 * the asset soundFileName, "fuchsia.mp3" when empty. The special name "*notifi" plays the
	 * default notification sound instead. Then it vibrates for 500 ms if enabled.
	 */
	public void soundAndVibrate() {
    	final BaseActivity acRef = this;
    	new UiTask(this){
				@Override
				public void runInBackground()
				{
	                SoundCallback callback = beforeSound;
	                if(callback!=null)callback.call();
					// Reset before the new player starts, so each call plays mediaPlayCount times
					// in total.
					mediaPlayIndex=1;
					try{
	                if(getMediaPlayer(acRef)!=null){
	                    getMediaPlayer(acRef).setOnCompletionListener(null);
	                    if (getMediaPlayer(acRef).isPlaying()) {
	                        getMediaPlayer(acRef).stop();
	                    }
	                    getMediaPlayer(acRef).release();
	                }
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
					try{
					String m = soundFileName;
					if(m==null||m.equals(""))
						m="fuchsia.mp3";
					if(m.equals("*notifi"))
					{
						playNotification();
					}
					else
					{
						// A missing asset or a player error ends in the catch below, which falls
						// back to the notification sound.
						AssetFileDescriptor descriptor = acRef.getAssets().openFd(m);
						try{
						setMediaPlayer(acRef,new MediaPlayer());
						getMediaPlayer(acRef).setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
						}finally{
							descriptor.close();
						}
						getMediaPlayer(acRef).prepare();
						getMediaPlayer(acRef).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer p1)
								{
									if(mediaPlayIndex<mediaPlayCount){
										mediaPlayIndex++;
										p1.start();
									}
								}
							});
						getMediaPlayer(acRef).start();
					}
					}catch(Exception ex)
					{
						ex.printStackTrace();
						playNotification();
					}	
					try{
						if(vibrateEnabled){
						int sdk = android.os.Build.VERSION.SDK_INT;
						Vibrator v;
		                // From Android S the vibrator comes from VibratorManager. From O a
		                // one-shot VibrationEffect is used; older versions use the millisecond
		                // overload.
		                if (sdk >= android.os.Build.VERSION_CODES.S) {
		                    VibratorManager vibratorManager =(VibratorManager) acRef.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
		                    v =  vibratorManager.getDefaultVibrator();
		                }else{
						v = (Vibrator)acRef.getSystemService(Context.VIBRATOR_SERVICE);
		                }
						if(sdk >= Build.VERSION_CODES.O)
							v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
						else
							v.vibrate(500);
						}
						
					}catch(Exception ex2){
						ex2.printStackTrace();
					}
	                
				}

				// Plays the default notification sound with the same repeat count as the asset
				// path; errors are only printed.
				public final void playNotification()
				{
					try{
						Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						setMediaPlayer(acRef, MediaPlayer.create(acRef, notification));
						getMediaPlayer(acRef).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer p1)
								{
									if(mediaPlayIndex<mediaPlayCount){
										mediaPlayIndex++;
										p1.start();
									}
								}
							});
						getMediaPlayer(acRef).start();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}

			}.execute();
	 }

	/**
	 * Requires a base entity. Defaults are applied once, and invalidate makes the next load use
	 * them.
	 */
	public void checkAndSetFiltersDefaultValues() {
		if(!getBaseEntity().isFiltersInitialized()){
			getBaseEntity().initFilterDefaults(this);
			getBaseEntity().invalidate();
		}
	}

	/**
	 * Only watched entities are checked. With playSound on, sound enabled and a baseline present,
	 * more rows than before plays the sound. Otherwise the sound plays only when the change
	 * signature is non-empty and differs from the last one. Example: 5 rows before and 6 now
	 * plays; 5 and 5 with an edited watched field also plays. The baseline is always updated
	 * afterwards, and errors are ignored.
	 */
	public void checkVoice(RecordForm entity, Boolean playSound) {
		try{
            if(entity==null)return;
            if(entity.isWatched())
            {
            	if(playSound){
            		DataRows dr = entity.getData();
                
					if(entity.isSoundEnabled()&&dr!=null&&recordCount>-1){
					 	if(recordCount<dr.size())
							soundAndVibrate();
						else
                        {
                            String cur = getCheckForChangeValue( entity);
                            if(!cur.equals("")&&!cur.equals(lastCheckValue)){
                                soundAndVibrate();
                            }
                        }
                	}
            	}
				
				setRecordCount(entity);           	
            }
        }catch(Exception ex)
        {
        }
	}

	/**
	 * The stored string is parsed on first use and cached; later preference changes go through
	 * setFontSizeToSP, which updates the cache too.
	 */
	public int getFontSize(){
		if(fontSize==-1)
			setFontSize(AppUtils.parseInteger(getFontSizeFromSP()));
		return fontSize;
	}
	
	public void setMpCount(int value){
		mediaPlayCount=value;
	}
	public void setFontSize(int value){fontSize = value;}
	
	/**
	 * invalidate runs before loadEntity, which only contacts the server when entity.isCached() is
	 * false; withSync is passed on as the reload flag.
	 */
	public void reloadEntity(RecordForm entity, boolean withSync) {
		entity.invalidate();
		loadEntity(entity, withSync);
	}

	/**
	 * Builds one widget per field in list order. The widget is chosen from viewType first. An
	 * unknown viewType falls back to a key containing "_rid" (multi-select), then the field type
	 * DateTime, Int or Decimal, then a plain TextInputItem. Each widget gets its field through
	 * view.field before it is added.
	 */
	public FormBuilder buildFieldViews(List fields) {
		FormBuilder formBuilder = new FormBuilder(this);
		for(FieldDef field : (List<FieldDef>) fields){
			ReportFilter view;
			String viewType = field.getViewType();
			if(viewType.equals("None"))
				view = new ReportFilter(this);
			else if(viewType.equals("dMultiSelectView"))
				view = createMultiSelectView();
			else if(viewType.equals("dSingleSelectView"))
				view = createSingleSelectView();
			else if(viewType.equals("dSingleSelectVerticalView"))
				view = setSingleSelectVerticalView();
			else if(viewType.equals("dTextViewForm"))
				view = createTextFormView();
			else if(viewType.equals("dBTPrinterView"))
				view = createBtPrinterView();
			else if(viewType.equals("dDateView")){
				CheckableView dateView = createDateView();
				view = dateView;
				dateView.setShowTime(field.hasTime());
			}
			else if(viewType.equals("dVerticalDateView")){
				CheckBoxCell dateView = createVerticalDateView();
				view = dateView;
				dateView.setWithTime(field.hasTime());
			}
			else if(viewType.equals("dNumberView"))
				view = createNumberView(field.isEditable());
			else if(viewType.equals("dNumberDecimalView"))
				view = createDecimalView(field.isEditable(), field.getDigitCount());
			else if(viewType.equals("dNoteView"))
				view = createNoteView();
			else if(viewType.equals("dTextView"))
				view = createTextView();
			else if(viewType.equals("dRadio"))
				view = createRadioView(field);
			else if(viewType.equals("dRadioVertical"))
				view = createVerticalRadioView(field);
			else if(viewType.equals("dVerticalEditText"))
				view = createVerticalEditView();
			else if(viewType.equals("dVerticalTextView"))
				view = createVerticalTextView();
			else if(viewType.equals("dVerticalView"))
				view = createVerticalView();
			else if(viewType.equals("dVerticalNumberView"))
				view = createVerticalNumberView(field.isEditable());
			else if(viewType.equals("dVerticalNumberDecimalView"))
				view = createVerticalDecimalView(field.isEditable(), field.getDigitCount());
			else if(viewType.equals("dLinkView"))
				view = new LinkedTextRow(this);
			else if(viewType.equals("dEmailView"))
				view = new EmailInputField(this);
			else if(viewType.equals("dPhoneView"))
				view = new NumberField(this);
			else if(viewType.equals("dColorView"))
				view = new ChoiceField(this);
			else if(viewType.equals("dCheckBox"))
				view = new CheckBoxItem(this);
			else if(viewType.equals("dButtonView"))
				view = new PhotoRow(this);
			else if(field.getKey().contains("_rid"))
				view = createMultiSelectView();
			else if(field.getType().equals("DateTime"))
				view = createDateView();
			else if(field.getType().equals("Int"))
				view = createNumberView(field.isEditable());
			else if(field.getType().equals("Decimal"))
				view = createDecimalView(field.isEditable(), field.getDigitCount());
			else
				view = new TextInputItem(this);
			view.field = field;
			formBuilder.addField(view);
		}
		return formBuilder;
	}

    /**
     * The create* methods below are the factories buildFieldViews calls, so a subclass can
     * override one to swap the widget for a view type.
     */
    public ReportFilter createVerticalView() {
        return new LinkRowView(this);
    }

	public ReportFilter createVerticalTextView() {
		return new TitledRow(this);
	}

	public ReportFilter createRadioView(FieldDef field) {
		return new RadioFormField(this, field.getListName());
	}
	public  ReportFilter createVerticalRadioView(FieldDef field) {
		return new VerticalView(this,field.getListName());
	}

	/**
	 * Shows the date hint until a value is chosen; tapping the value opens the date picker for
	 * this widget.
	 */
	public CheckBoxCell createVerticalDateView() {
		final CheckBoxCell verticalEdit = new CheckBoxCell(this);
		final TextView cv = (TextView)verticalEdit.inputView;
		cv.setText(StringResources.date_hint);
		verticalEdit.inputView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDatePickerFor(BaseActivity.this, verticalEdit);
				} 

			});
			return verticalEdit;
		}

	/**
	 * A tap on an editable field records it as selectedView and opens dBTPrintersActivity with
	 * request code 1, which equals acHelp. onActivityResult then writes the returned rid into this
	 * field.
	 */
	public ReportFilter createBtPrinterView() {
		final PlaceholderLabelView v = new PlaceholderLabelView(this);
		v.mainView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					if(v.isReadOnly())return;
					setSelectedView(BaseActivity.this, v);

					startActivityForResult(new Intent(BaseActivity.this,dBTPrintersActivity.class), 1);

				}
			});

			return v;
	}

	public static ReportFilter setSelectedView(BaseActivity a, ReportFilter v) {
		a.selectedView = v;
		return v;
	}

	/**
	 * The select-list widgets rely on the click view's tag holding its ReportFilter, because
	 * openSelectList reads the field from the tag.
	 */
	public ReportFilter createSingleSelectView() {
		ReportFilter v = new StatusTextItem(this);
		v.mainView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					openSelectList(p1);
				}

			});
			return v;
	}

	public ReportFilter createMultiSelectView() {
		ReportFilter v = new DetailRowView(this);
		v.mainView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					openSelectList(p1);
				}


			});
			return v;
	}

	/**
	 * Same tap-to-pick behaviour as createVerticalDateView; buildFieldViews sets whether time is
	 * also asked for.
	 */
	public CheckableView createDateView() {
		final CheckableView v = new CheckableView(this);
		final TextView cv = (TextView)v.inputView;
		cv.setText(StringResources.date_hint);
		v.inputView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDatePickerFor(BaseActivity.this, v);
				} 

			});
        return v;
    }
	public PlainViewItem setSingleSelectVerticalView() {
		PlainViewItem v = new PlainViewItem(this);
		v.mainView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					openSelectList(p1);
				}


			});
			return v;
	}
	public ReportFilter createDecimalView(boolean isEditable,int digitCount) {
        return new PasswordInput(this,isEditable,digitCount);
    }
	/**
	 * A NumericInput is only made editable when the field is; otherwise it keeps its own default.
	 */
	public ReportFilter createNumberView(boolean isEditable) {
        NumericInput phone_view= new NumericInput(this);
        if(isEditable)
            phone_view.setEditable(true);
        return phone_view;
    }

	public ReportFilter createNoteView() {
        TextInputItem note_view = new TextInputItem(this);
        return note_view;
    }

	public ReportFilter createTextFormView() {
        return new TaggedLayout(this);
    }
	public ReportFilter createTextView() {
        return new RightAlignedTextView(this);
    }
	public ReportFilter createVerticalEditView() {
		EditTextCell verticalEdit = new EditTextCell(this);
		return verticalEdit;	
	}
	public ReportFilter createVerticalDecimalView(boolean isEditable, int digitCount) {
		ToggleRow verticalEdit = new ToggleRow(this,isEditable,digitCount);
		return verticalEdit;	
	}
	public ReportFilter createVerticalNumberView(boolean isEditable) {
		FlagRow verticalEdit = new FlagRow(this,isEditable);
		return verticalEdit;	
	}
	
	/**
	 * Read-only fields are ignored. The select list receives the field's caption, list name,
	 * current value, field settings, and multiSelect only for dMultiSelectView. Unique fields also
	 * get the "noDeleteIcon" flag. The answer returns through onActivityResult with acHelp.
	 */
	public void openSelectList(View v){
		selectedView = (ReportFilter)(v.getTag());
		if(selectedView.isReadOnly()  )return;
		
		final Intent myIntent = new Intent(this, dSelectListActivity.class);
		myIntent.putExtra("title",selectedView.field.getCaption());
		myIntent.putExtra("dataName",selectedView.field.getListName());
		myIntent.putExtra("values",selectedView.getValue());
		myIntent.putExtra("multiSelect",selectedView.field.getViewType().equals("dMultiSelectView"));
		myIntent.putExtra("msg",selectedView.field.getDbColumn());
		myIntent.putExtra("detailClassName",selectedView.field.getPrefix());
		myIntent.putExtra("detailEntityName",selectedView.field.getSummary());
		myIntent.putExtra("useEntityCols",selectedView.field.isPinned());
		if(selectedView.field.isUnique()){
			myIntent.putExtra("noDeleteIcon","1");
		}
		startActivityForResult(myIntent, acHelp);	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// The Up/Home button just finishes the screen rather than navigating to a parent.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onActivityResult(int request, int result, Intent data) {
        // Only acHelp is handled here, and only with RESULT_OK and a selected field. The value is
        // the "rid" extra, or dSelectListActivity.selectedRid when that extra is missing or empty.
        // Other codes go to the superclass.
        if (request == acHelp) {
			if (result == RESULT_OK&&selectedView!=null) {
				String s = "";
				if(data!=null)
					s = data.getStringExtra("rid");
				if(s==null||s.equals(""))
					s=dSelectListActivity.selectedRid;
				selectedView.setValue(s);
			}
		} 
		else super.onActivityResult(request, result, data);
	}

	
	/**
	 * Builds a signature of the fields named in the comma-separated "checkForChangeFields"
	 * setting. Each value gets a "-" after it and each row gets one more "-". With fields "a,b"
	 * and rows {a=1,b=2} and {a=3}, the result is "1-2--3---". Returns "" without data or setting,
	 * which checkVoice treats as "no comparison".
	 */
	public String getCheckForChangeValue(RecordForm entity){

		if(entity==null)return "";
		DataRows dr = entity.getData();
		if(dr==null)return "";
		String s = entity.getSetting("checkForChangeFields");
		if(s==null||s.equals(""))return "";
		StringBuilder cb = new StringBuilder();
		String[] items = s.split(",");
		for(Bundle d:(List<Bundle>) dr.getRows()){
			for(String it : items){
				cb.append(d.getString(it,""));
				cb.append("-");
			}
			cb.append("-");
			
		}
		return cb.toString();
		
	}
    public void setRecordCount(RecordForm entity){
		try{
		// Reset first, so an unwatched entity or missing data leaves no baseline and checkVoice
		// stays silent on the next fill.
		recordCount=-1;
		if(entity==null)return;
		if(entity.isWatched()){
			DataRows dr = entity.getData();
			if(dr!=null){
				recordCount=dr.size();
				lastCheckValue=getCheckForChangeValue(entity);
				}
			}
		}catch(Exception ex){

		}
	}
    public String lastCheckValue="";

	/**
	 * Collects the rids of all base-entity rows, joined with commas. The dialog offers delete when
	 * the entity's "drm" value is not "1" and restore otherwise; ConfirmDeleteListener does the
	 * work. With no rows it does nothing.
	 */
	public void confirmDelete() {
		
		final RecordForm entity = getBaseEntity();
		DataRows data = entity.getData();
		if(data==null||data.getRows()==null
		   ||data.size()==0)return;
			StringBuilder sb = new StringBuilder();
			for(Bundle dd :(List<Bundle>) data.getRows())
			{
				if(sb.length()>0)sb.append(",");
				sb.append(dd.getString("rid"));
			}
			if(sb.length()==0)return;
			
			final boolean enable = !entity.getValue("drm").equals("1");
			new AlertDialog.Builder(this)
				.setTitle(enable?StringResources.delete_title:StringResources.restore_title)
				.setMessage(enable?StringResources.delete_message:StringResources.restore_message)
				.setPositiveButton(StringResources.yes, new ConfirmDeleteListener(this, enable, sb, entity))
				.setNegativeButton(StringResources.no, new DialogInterface.OnClickListener(){	
						@Override
						public void onClick(DialogInterface dialog, int whichButton){
							dialog.cancel();
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
		
	}
	
	
	/**
	 * With the whatsapp flag set, sharing goes to the direct-send path. Otherwise the PDF is
	 * offered through a chooser, with the one-shot email as recipient, cleared after use.
	 * Cancellation does nothing.
	 */
	public void createPdfAndShare(String html,final String doc){
	if(isWhatsapp()){
		createPdfAndShareByWhatsapp(html,doc);
		
	}else 
		createPdf(html,doc,new PdfCallback() {
			@Override
			public void onPdfCreated(String fileName) {
				try{
				File f = new File(fileName);
					
					Uri uri = (android.os.Build.VERSION.SDK_INT >= 24)?
								   FileProvider.getUriForFile(BaseActivity.this, AppUtils.getAppPackage(getApplicationContext()) + ".provider", f):
									   Uri.fromFile(f);
					
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("application/pdf");
					if(!getShareEmailForPdf().equals(""))
					{
						sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getShareEmailForPdf()});
						setShareEmailForPdf("");
						
					}
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, (doc));
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);	
					startActivity(Intent.createChooser(sendIntent, "PDF"));
				}catch(Exception ex){
					AppUtils.showToast(BaseActivity.this, ex.getMessage());
				}
				
			}
			@Override
			public void onPdfCancelled() {
				
			}
		});
	
	
	}
	/**
	 * Targets a messaging app directly: the one-shot phone becomes a "jid" extra and the flag,
	 * phone and email are reset so the next share uses the normal chooser. If the first package
	 * cannot start, the business package is tried; if that fails too, the outer catch shows the
	 * error.
	 */
	public void createPdfAndShareByWhatsapp(String html,final String doc){
		createPdf(html,doc,new PdfCallback() {
				@Override
				public void onPdfCreated(String fileName) {
					try{
					File f = new File(fileName);
					
					Uri uri = (android.os.Build.VERSION.SDK_INT >= 24)?
						FileProvider.getUriForFile(BaseActivity.this, AppUtils.getAppPackage(getApplicationContext()) + ".provider", f):
						Uri.fromFile(f);
					
					Intent sendIntent = new Intent(Intent. ACTION_MAIN);
					String phone =getSharePhoneForPdf();
					if(!phone.equals(""))
					{
						sendIntent.putExtra("jid",phone + "@s.whatsapp.net");//phone number without "+" prefix
						setSharePhoneForPdf("");
						
					}
					
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("application/pdf");
					if(!getShareEmailForPdf().equals(""))
					{
						sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getShareEmailForPdf()});
						setShareEmailForPdf("");
						
					}
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, (doc) );
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);	
					setWhatsapp(false);
					
					try {
						sendIntent.setPackage("com.whatsapp");
						startActivity(sendIntent);
					} catch (Exception ex) {
						// fall back to WhatsApp Business
						sendIntent.setPackage("com.whatsapp.w4b");
						startActivity(sendIntent);
					}

					}catch(Exception ex){
						AppUtils.showToast(BaseActivity.this, ex.getMessage());
					}
		
				}
				@Override
				public void onPdfCancelled() {
		
				}
			});
	}

	public void showLoadError()
	{
		AppUtils.showToastRes(this,StringResources.error_load);
	}
	/**
	 * Returns an empty RESULT_OK intent to the caller before finishing.
	 */
	public void finishWithResult() {
		Intent returnIntent = new Intent();
		setResult(RESULT_OK,returnIntent);
		finish();
	}
	public void loadEntityFromList(RecordForm entity)
	{
		loadEntity(entity, false);
				
	}
	/**
	 * Refreshes only when the base entity has getSendOnSave set; any error is ignored.
	 */
	public void refreshList() {
        try{
		RecordForm entity = getBaseEntity();
        if(entity!=null&&entity.getSendOnSave())
            refreshList(entity);
        }catch(Exception ex){

        }
	}
/**
 * Both variants invalidate first. refreshList loads with reload true, which can play change
 * sounds; refreshEntity loads with reload false.
 */
public void refreshList(RecordForm entity){
    reloadEntity(entity,true);
}
public void refreshEntity(RecordForm entity){
	reloadEntity(entity,false);
}

public void saveEntity(RecordForm entity) {
	saveEntity(entity, "", null);
}

public void saveEntity(RecordForm entity, SoundCallback callback) {
	saveEntity(entity, "", callback);
}

public void saveEntity(RecordForm entity, String message) {
	saveEntity(entity, message, null);
}

/**
 * Returns when ServerSync.trySync is true. After a sync without error, callback, when given,
 * replaces all message handling. A message other than "" or "noMsg" is shown in a dialog whose OK
 * button then calls showErrorAndFinish. On error nothing further happens.
 */
public void saveEntity(RecordForm entity, final String message, final SoundCallback callback) {
	if(ServerSync.trySync(this))return;
	entity.prepareSave(this).markPending();
	new ServerSync().sync(this, new ServerSync.SyncCallback() {
		@Override
		public void onComplete()
		{
			if(!ServerSync.getHasError()){
				if(callback!=null){
					callback.call();
				}
				else{
					// "noMsg" saves silently, an empty message finishes the activity
					if(message.equals("noMsg"))return;
					if(message.equals("")){
						showErrorAndFinish();
					}
					else{
						new AlertDialog.Builder(BaseActivity.this)
							.setTitle(StringResources.message_title)
							.setMessage(message)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									showErrorAndFinish();
								}
							}).show();
					}
				}
			}
		}
	});
}

public void showFilterForFillList(RecordForm entity) {
	showFilterForFillList(entity,null) ;
}

/**
 * Kept so a second request while the dialog is showing does not open another one.
 */
public AlertDialog filterDialog = null;

/**
 * Synchronized on AlertDialog.class and builds a new dialog only when none is showing. OK saves
 * the filters, dismisses the dialog, then runs callback or, without one, refreshEntity. If
 * reloading field values or showing fails, no dialog appears.
 */
public void showFilterForFillList(final RecordForm entity, final SoundCallback callback) {
	synchronized(AlertDialog.class){
    	if(filterDialog==null||!filterDialog.isShowing()){
			FilterDialogBuilder fdb = new FilterDialogBuilder(this, entity,
				new View.OnClickListener(){
			
					@Override
					public void onClick(View p1)
					{
						filterDialog.dismiss();
						if(callback!=null){
							callback.call();
						}
						else
							refreshEntity(entity);
					}
				}, new View.OnClickListener(){

					@Override
					public void onClick(View p1)
					{
						filterDialog.dismiss();
					}
				});
			try{
				fdb.getFieldViews().reloadValues();
				
				filterDialog = new AlertDialog.Builder(this)
						.setView(fdb.getScrollView())
						.create();
				filterDialog.show();
			}catch(Exception ex){
			
			}
		}
	}
}
	/**
	 * Inner class because it uses the activity's getString, buildFieldViews, writeFilters and
	 * tapLock. The filter field forms sit inside a scroll view with Clear and OK buttons aligned
	 * to the end.
	 */
	public class FilterDialogBuilder{
		public FormBuilder fieldViews;
    	public ScrollView scrollView;
		public FormBuilder getFieldViews(){
    		return fieldViews;
    	}
    	public ScrollView getScrollView()
    	{
    		return scrollView;
    	}
        public FilterDialogBuilder(Context c,final RecordForm entity,final View.OnClickListener callback,final View.OnClickListener cancel ){
    		scrollView= new ScrollView(c);
    		
    		ViewGroup layout = AppUtils.createVerticalLayout(c); 
    		scrollView.addView(layout);
    		layout.addView(AppUtils.createTitleView(c,getString(StringResources.filter_title)));
    		
    		fieldViews = buildFieldViews(entity.getFilterFields());

    		layout.addView(fieldViews.getScrollView());
    		int padTp = AppUtils.dpToPx(c,15);
    		int padLp = AppUtils.dpToPx(c,25);
    		LinearLayout buttons = AppUtils.createHorizontalLayout(c);
    		buttons.setGravity(Gravity.END);
    		layout.addView(buttons);
    		
    		TextView clear = AppUtils.createStyledTextView(c);
    		clear.setText(StringResources.clear);
    		final int buttonRes = ColorPalette.button_background;
    		AppUtils.setBackgroundRes(clear,buttonRes);
    		clear.setPadding(padLp, padTp, padLp, padTp);
    		buttons.addView(clear);
    		clear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View p1) {
						if(!tapLock.tryLock())return;
						try{
						// Clear resets the fields to defaults and saves them but leaves the dialog
						// open; errors are ignored.
						fieldViews.applyDefaults();
						writeFilters(entity);
						}catch(Exception ex){
							
						}
						try{
							if(tapLock.isHeldByCurrentThread())
								tapLock.unlock();
						}catch(Exception ex){}
					}


				});
    		
    		TextView go = AppUtils.createStyledTextView(c);
    		go.setText(StringResources.ok);
    		AppUtils.setBackgroundRes(go,buttonRes);
    		go.setPadding(padLp, padTp, padLp, padTp);
    		buttons.addView(go);
    		go.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View p1) {
							if(!tapLock.tryLock())return;
							try{
							// OK saves the current values, then runs the dialog's callback, which
							// dismisses the dialog and refreshes.
							writeFilters(entity);
							callback.onClick(p1);
					
							}catch(Exception ex){}
							
							try{
								if(tapLock.isHeldByCurrentThread())
									tapLock.unlock();
							}catch(Exception ex){}
						
						}
                        
                        
				});
		
		}

    	
    }
	public interface ActionCallback{
		void onResult(String text);
	}

	/**
	 * Shows AppUtils' numeric input dialog and reports the entered text through sender.onResult.
	 */
	public void runWithCallback(String caption, String key, int filedType, boolean isEditable, BaseActivity.ActionCallback sender){
		AppUtils.showOptionalInputDialog(this, caption, key, filedType, isEditable, sender);
	}

	public Context getOriginalContext() {
		return originalContext;
	}

	/**
	 * Assumes originalContext is an Activity; the cast throws otherwise.
	 */
	public Activity getOriginalContextAsActivity() {
		return (Activity) originalContext;
	}

	@Override
	public void onCreate(Bundle p1)
	{
		// Applies the saved locale before super.onCreate on versions where attachBaseContext did
		// not, so resources created from here on use it.
		updateConfiguration();
		super.onCreate(p1);

		keepScreenOn();
		
		onActivityCreated();
	}
	
	
	/**
	 * When the keep-screen flag is already cached the window flag is set at once. Otherwise the
	 * file is read in runInBackground and the flag is applied in onSuccess.
	 */
	public void keepScreenOn()
	{
		if(ServerSync.reloadFlag!=null){
			if(isKeepScreen())
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else
		new UiTask(this)
		{
			@Override
			public void onSuccess()
			{
				if(isKeepScreen())
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				super.onSuccess();
			}
			@Override
			public void runInBackground()
			{
				isKeepScreen();
			}
		}
		.execute();
	}

	/**
	 * Only below N_MR1; newer versions are handled in attachBaseContext. N uses a LocaleList,
	 * JELLY_BEAN_MR1 to N uses setLocale, and older versions assign conf.locale, then the
	 * resources are updated in place.
	 */
	public void updateConfiguration() {
		int buildVersion = android.os.Build.VERSION.SDK_INT;
		if(buildVersion<android.os.Build.VERSION_CODES.N_MR1)
		{

			String lang = getLanguage();
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			Resources resources = getResources();
			Configuration conf = resources.getConfiguration();
			if(buildVersion>=android.os.Build.VERSION_CODES.N)
			{
				LocaleList localeList = new LocaleList(locale);
				LocaleList.setDefault(localeList);
				conf.setLocales(localeList);
				conf.setLocale(locale);
			}
			else if(buildVersion>=Build.VERSION_CODES.JELLY_BEAN_MR1)
				conf.setLocale(locale);
			else
				conf.locale = locale;
			resources.updateConfiguration(conf,resources.getDisplayMetrics());
		}
	}
}
