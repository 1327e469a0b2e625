/*
 * Second step for date-time fields: appends the chosen time to the date formatted by the parent
 * DatePickerCallback and writes it into the same field.
 */
package biz.taldarel.lib;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

public class TimePickerCallback implements TimePickerDialog.OnTimeSetListener
{

	public final DatePickerCallback parent;
	public final int year,month,day;

	public TimePickerCallback(DatePickerCallback parent,int year, int month, int day){
		this.parent=parent;
		this.year=year;
		this.month=month;
		this.day=day;
	}

	@Override
	public void onTimeSet(TimePicker p1, int p2, int p3)
	{
		// Hour and minute are zero-padded to two digits, so hour 9 and minute 5 add " 09:05" after
		// the date.
		parent.filter.setValue(DatePickerCallback.formatDateFor(parent, year, month, day)+ " "+(p2<10?"0":"")+p2+":"+(p3<10?"0":"")+p3);
	}

}
