/*
 * List screen for day-end summaries. For the cafSummaryOfTheDay entity it adds back and forward
 * toolbar arrows that move the date2 filter by one day and reload the entity. setBaseEntityByName
 * also puts an image click listener on the entity's theme. That listener opens orderListActivity
 * filtered by the clicked row's payment type, closed status and dates.
 */
package biz.taldarel.caferestoran;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.entity.view.ColorTheme;
import app.entity.view.DateRanges;
import app.entity.view.FieldDef;

import biz.taldarel.lib.AppUtils;

import java.util.Calendar;

public class dayEndActivity extends newListActivity {
    /**
     * Both stay null for other entities, so onOptionsItemSelected never matches them and hands
     * every item to the superclass.
     */
    public MenuItem previousDayItem, nextDayItem;

    /**
     * Parses the current date2 value, adds amount days through Calendar, writes it back with
     * notification and reloads. Calendar rolls over months and years, so -1 on the first of a
     * month gives the last day of the previous month.
     */
    public final void shiftDate(int amount){
        FieldDef efDate2 = getBaseEntity().findMultiColumn("date2");
        DateRanges dates2=new DateRanges(efDate2.getCurrentValue());
        Calendar cal=dates2.toCalendar();
        cal.add(Calendar.DAY_OF_YEAR, amount);
        String date2=DateRanges.formatCalendarDate(cal);
        efDate2.setValueAndNotify(date2);
        refreshEntity(getBaseEntity());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        if (getBaseEntity().getName().equals("cafSummaryOfTheDay")){
            previousDayItem=menu.add("");
            previousDayItem.setIcon(R.drawable.ic_baseline_arrow_back);
            previousDayItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            nextDayItem=menu.add("");
            nextDayItem.setIcon(R.drawable.ic_baseline_arrow_forward);
            nextDayItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item==previousDayItem) {
            shiftDate(-1);
            return true;
        }
        else if (item==nextDayItem) {
            shiftDate(+1);
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false only when the superclass does; otherwise returns true, even when there is no
     * theme to attach the listener to.
     */
    public boolean setBaseEntityByName(String entityName){
        if (!super.setBaseEntityByName(entityName))
            return false;
        if (getBaseEntity()!=null && getBaseEntity().getTheme()!=null){
            final ColorTheme theme=getBaseEntity().getTheme();
            theme.setImgClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = theme.getCell(v).getRow().bundle;
                    // Rows with an empty img value ignore the click.
                    if (b.getString("img", "").equals(""))
                        return;
                    Intent i=new Intent(dayEndActivity.this, orderListActivity.class);
                    i.putExtra("entityName", "cafOrderList");
                    i.putExtra("resetFilters", "1");
                    String payTypeId = b.getString("rid", "");
                    // A positive rid filters by that payment type. Otherwise the list is limited
                    // to orders without a payment type, with closedStatus 2 when ack is empty and
                    // 1 when it is set.
                    if (AppUtils.parseInteger(payTypeId)>0) {
                        i.putExtra("cafOdemeTurleri_rid", payTypeId);
                    }
                    else {
                        i.putExtra("existsPaymentType", "0");
                        if (b.getString("ack", "").equals(""))
                            i.putExtra("closedStatus", "2");
                        else
                            i.putExtra("closedStatus", "1");
                    }
                    // t1 "1" sends date1 through the day before date2, and t1 "2" sends date2 as
                    // both ends. Any other t1 value adds no date extras.
                    if (b.getString("t1", "").equals("1")){
                        i.putExtra("date1", getBaseEntity().getMultiColumnValue("date1"));
                        Calendar cal2=new DateRanges(getBaseEntity().getMultiColumnValue("date2")).toCalendar();
                        cal2.add(Calendar.DAY_OF_YEAR, -1);
                        i.putExtra("date2", DateRanges.formatCalendarDate(cal2));
                    }
                    else if (b.getString("t1", "").equals("2")){
                        i.putExtra("date1", getBaseEntity().getMultiColumnValue("date2"));
                        i.putExtra("date2", getBaseEntity().getMultiColumnValue("date2"));
                    }
                    detailCustomerActivity.callIntent(dayEndActivity.this, i);
                }
            });
        }
        return true;
    }

}
