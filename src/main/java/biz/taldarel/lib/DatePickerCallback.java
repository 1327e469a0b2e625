/*
 * Date-picker listener for showDatePicker. Fields without time get the "dd.MM.yyyy" text at once.
 * Date-time fields open a 24-hour time picker starting at the given hour and minute, and
 * TimePickerCallback builds the final value from the date kept here.
 */
package biz.taldarel.lib;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import app.entity.view.ReportFilter;
import app.entity.view.StringResources;

public class DatePickerCallback implements DatePickerDialog.OnDateSetListener
{
	public final BaseActivity activity;
	public final ReportFilter filter;
	public final int hour,minute;
	public DatePickerCallback(BaseActivity activity,ReportFilter sender, int hour, int minute){
		this.activity=activity;
		filter=sender;
		this.hour=hour;
		this.minute=minute;
	}
	public static String formatDateFor(DatePickerCallback c,int year,int month,int dayOfMonth) {

		return c.formatDate(year, month, dayOfMonth);
	}
	public final String formatDate(int year,int month,int dayOfMonth) {

		// Month arrives 0-based and is shown 1-based, with day and month zero-padded: day 5, month
		// 0, year Y gives "05.01.Y".
		return ""+((dayOfMonth<10)?"0":"")+dayOfMonth+"."+((month+1<10)?"0":"")+(month+1)+"."+year;

	}
	@Override
	public void onDateSet(DatePicker p1, int p2, int p3, int p4)
	{
		if(filter.field.hasTime()==false){
			filter.setValue(formatDate(p2, p3, p4));
		}
		else{
			TimePickerDialog tp=new TimePickerDialog(activity, new TimePickerCallback(this,p2,p3,p4), hour, minute, true);
			// The dialog is its own button listener, so TimePickerDialog's built-in handling
			// reports the time on the positive button.
			tp.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(StringResources.ok), tp);
			tp.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(StringResources.cancel), tp);

			tp.show();
		}
	}

}
