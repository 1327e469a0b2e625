/*
 * Parses a date string, day first or year first, into day, month, year and a raw time text. It
 * checks those fields against calendar rules and converts them back into Calendars and display
 * strings. Every parse ends in validate, and only validate sets valid; while valid is false the
 * getters return 0 and the string methods return empty. Static helpers build dd.mm.yyyy strings
 * for dates relative to now, and further helpers format through the device's own date and time
 * formats.
 */
package app.entity.view;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

import biz.taldarel.lib.AppUtils;

public class DateRanges {
    /**
     * Cleared at the start of every parse and set true only when validate accepts the current
     * year, month and day.
     */
    public boolean valid = false;
    public int year = 0;
    public int month = 0;
    public int day = 0;
    /**
     * Holds the text after the first space, for example "14:05:00", unparsed. getTimePart and
     * applyTime split it on colons.
     */
    public String time = "";

    public DateRanges(String str) {
        setDate(str);
    }

    public static String minDateString() {
        return "01.01.1900";
    }

    /**
     * Calendar.add crosses year boundaries, so from a day in March this gives the 1st of September
     * of the previous year. Setting the day after the month shift avoids clamping on the 31st.
     */
    public static String firstDayOfSixMonthsAgo() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -6);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return formatCalendarDate(cal);
    }

    public static String defaultStart() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return formatCalendarDate(cal);
    }

    public static String firstDayOfTwoMonthsAgo() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -2);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return formatCalendarDate(cal);
    }

    public static String startOfMonth() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return formatCalendarDate(cal);
    }

    /**
     * Used by toCalendar so the resulting calendar points at midnight of the stored date.
     */
    public static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Builds dd.mm.yyyy hh:mm:ss in 24-hour form, padding each field to two digits, so 9:05:07
     * becomes "09:05:07".
     */
    public static String formatDateTime(Calendar cal) {
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        return formatCalendarDate(cal) + " " + (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second;
    }

    public static String formatDateAndTime(Context context, Calendar calendar) {
        return formatDateOnly(context, calendar) + " " + formatTimeOnly(context, calendar);
    }

    /**
     * Follows the device's short date format for the context. Its output can therefore differ from
     * the fixed dd.mm.yyyy that formatCalendarDate produces.
     */
    public static String formatDateOnly(Context context, Calendar calendar) {
        return android.text.format.DateFormat.getDateFormat(context).format(calendar.getTime());
    }

    public static String formatTimeOnly(Context context, Calendar calendar) {
        return android.text.format.DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    public static String formatDate(Date date) {
        return formatCalendarDate(calendarOf(date));
    }

    public DateRanges(String str, int format) {
        parseWithFormat(str, format);
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. For example, day 3 of month index 0 gives
     * "03.01." followed by the unpadded year.
     */
    public static String formatCalendarDate(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        return (day < 10 ? "0" : "") + day + "." + (month < 10 ? "0" : "") + month + "." + year;
    }

    public static Calendar calendarOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * For "14:05", index 0 gives "14", index 1 gives "05" and index 2 gives "" instead of
     * throwing.
     */
    public String getTimePart(int index) {
        if (time == null || time.length() == 0) {
            return "";
        }

        String[] split = time.split(":");
        if (split.length <= index) {
            return "";
        }

        return split[index];
    }

    public String formatTimeString(Context context, String str) {
        Calendar calendar = Calendar.getInstance();
        // applyTime returns true for blank input. The result is then empty rather than the current
        // time.
        if (applyTime(str, calendar)) {
            return "";
        }

        return formatTimeOnly(context, calendar);
    }

    public DateRanges setDate(String str) {
        return parseWithFormat(str, AppUtils.dayFirstDateFormat);
    }

    /**
     * Dots and dashes become slashes before splitting, so "05.03.yyyy 10:00" and "05-03-yyyy" read
     * alike. Day first, this gives day 5, month 3 and time "10:00".
     */
    public DateRanges parseWithFormat(String str, int format) {
        valid = false;
        try {
            // Returns before validate, but valid has already been cleared, so empty input always
            // ends invalid with the date fields untouched.
            if (str == null || str.length() == 0) {
                return this;
            }

            String[] split = str.split(" ");
            if (split.length > 1) {
                time = split[1];
            } else {
                time = "";
            }

            String[] dateParts = split[0].replace(".", "/").replace("-", "/").split("/");
            // The default format is day first, any other format is year first
            if (format == AppUtils.dayFirstDateFormat) {
                day = Integer.parseInt(dateParts[0]);
                month = Integer.parseInt(dateParts[1]);
                // Removes a "00:00:00" that is joined to the year without a space.
                year = Integer.parseInt(dateParts[2].replace("00:00:00", "").trim());
            } else {
                year = Integer.parseInt(dateParts[0]);
                month = Integer.parseInt(dateParts[1]);
                day = Integer.parseInt(dateParts[2]);
            }
        } catch (Exception e) {
            // parts that cannot be parsed keep their previous values
        }

        // Runs even after a caught failure, so it may accept a mix of newly parsed and older field
        // values.
        validate();
        return this;
    }

    /**
     * Uses an inverted result: true means blank input, with the calendar untouched. Otherwise it
     * sets hour, minute and second from the colon fields, zeroes the missing ones and returns
     * false, so "7:30" gives 07:30:00.
     */
    public final boolean applyTime(String str, Calendar calendar) {
        if (str == null || str.trim().length() == 0) {
            return true;
        }

        String[] split = str.split(":");
        if (split.length > 0) {
            calendar.set(Calendar.HOUR_OF_DAY, AppUtils.parseInteger(split[0]));
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }

        if (split.length > 1) {
            calendar.set(Calendar.MINUTE, AppUtils.parseInteger(split[1]));
        } else {
            calendar.set(Calendar.MINUTE, 0);
        }

        if (split.length > 2) {
            calendar.set(Calendar.SECOND, AppUtils.parseInteger(split[2]));
        } else {
            calendar.set(Calendar.SECOND, 0);
        }

        return false;
    }

    public Calendar toCalendarWithTime() {
        Calendar calendar = toCalendar();
        applyTime(time, calendar);
        return calendar;
    }

    /**
     * Reads the fields through the getters, so an invalid instance supplies zeros rather than the
     * parsed values.
     */
    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, getYear());
        calendar.set(Calendar.MONTH, getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, getDay());
        clearTime(calendar);
        return calendar;
    }

    /**
     * Never sets valid to false itself; it relies on parseWithFormat having cleared it. It stops
     * at the first failing rule: a year below 1000, a month outside 1 to 12, a day outside 1 to
     * 31, day 31 in a 30-day month, or February past 28 (29 in leap years).
     */
    public void validate() {
        if (year < 1000) {
            return;
        }

        if (month > 12 || month < 1) {
            return;
        }

        if (day > 31 || day < 1) {
            return;
        }

        if ((month == 4 || month == 6 || month == 9 || month == 11) & (day > 30)) {
            return;
        }

        // A century counts as a leap year only when it divides by 400, so 1900 rejects February 29
        // and 2000 accepts it.
        boolean leapYear = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
        if ((month == 2)
                & (day > 29 || (!leapYear & day == 29))) {
            return;
        }

        valid = true;
    }

    public boolean isValid() {
        return valid;
    }

    public int getYear() {
        return !valid ? 0 : year;
    }

    public int getMonth() {
        return !valid ? 0 : month;
    }

    public int getDay() {
        return !valid ? 0 : day;
    }

    public int getHour() {
        return AppUtils.parseInteger(getTimePart(0));
    }

    public int getMinute() {
        return AppUtils.parseInteger(getTimePart(1));
    }

    public String formatTime(Context context) {
        return formatTimeString(context, time);
    }

    public String formatDate(Context context) {
        return formatDateOnly(context, toCalendar());
    }

    public String formatDateTime(Context context) {
        return formatDateAndTime(context, toCalendarWithTime());
    }

    public String toDateString() {
        if (!valid) {
            return "";
        }

        // Uses the same dd.mm.yyyy layout as formatCalendarDate, but takes the fields stored here.
        return (day < 10 ? "0" : "") + day + "." + (month < 10 ? "0" : "") + month + "." + year;
    }

    public String toIsoString() {
        if (!valid) {
            return "";
        }

        // Pads month and day but not the year.
        return year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
    }

    public static String today() {
        return formatDate(new Date());
    }

    public static String previousDay() {
        return dateOffsetByDays(-1);
    }

    public static String defaultEnd() {
        return dateOffsetByDays(1);
    }

    public static String dateOffsetByDays(int days) {
        return formatDate(addDays(new Date(), days));
    }

    /**
     * Changes the passed Date in place and returns it. The 1000L makes the product a long, so
     * large day counts do not overflow int. It adds exactly 24 hours of milliseconds per day, not
     * calendar days.
     */
    public static Date addDays(Date date, int days) {
        date.setTime(date.getTime() + (1000L * 60 * 60 * 24) * days);
        return date;
    }

    public static String dateOffsetByHours(int hours) {
        return formatDate(addHours(new Date(), hours));
    }

    public static Date addHours(Date date, int hours) {
        date.setTime(date.getTime() + (1000L * 60 * 60) * hours);
        return date;
    }

    public static String dailyReportStart() {
        return dateOffsetByDays(-30);
    }

    public static String defaultStartDate() {
        return dateOffsetByDays(-7);
    }

    /**
     * Keeps only the date part, so the result equals today unless the clock is before 06:00.
     */
    public static String userSalesStart() {
        return dateOffsetByHours(-6);
    }

    public static String nowDateTime() {
        return formatDateTime(calendarOf(new Date()));
    }

    // the callers' names for now and today
    public static String now() { return nowDateTime(); }

    public static String currentTime() { return nowDateTime(); }

    public static String currentStamp() { return nowDateTime(); }

    public static String getNow() { return nowDateTime(); }

    public static String currentDate() { return today(); }

    public static String getToday() { return today(); }

    public static String addDays(int days) { return dateOffsetByDays(days); }

    public static String startOfToday() {
        return today() + " 00:00:00";
    }

    public static String endOfToday() {
        return today() + " 23:59:59";
    }

    public static String startOfYear() {
        return "01.01." + Calendar.getInstance().get(Calendar.YEAR);
    }

    /** First day of the current week as the device calendar counts weeks. */
    public static String startOfWeek() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return formatCalendarDate(cal);
    }

    public static String startOfLastWeek() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        cal.add(Calendar.DAY_OF_MONTH, -7);
        return formatCalendarDate(cal);
    }

    /** A fresh name for a temporary table. */
    public static String uniqueName() {
        return java.util.UUID.randomUUID().toString();
    }

    /** dd.mm.yyyy followed by the parsed time text, if any; empty while invalid. */
    public String format() {
        return toDateString() + (valid && time != null && time.length() > 0 ? " " + time : "");
    }

    public String toDateTimeString() {
        return valid ? formatDateTime(toCalendarWithTime()) : "";
    }
}
