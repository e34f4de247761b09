/*
 * Date and time helpers that work on Unix timestamps in seconds: reading the current date parts,
 * formatting a timestamp, packing a date into a yyyyMMdd integer and turning an age into a
 * relative label from string resources.
 */
package utils;

import android.content.Context;
import android.twohou.com.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtil {

	public static final String FORMAT_HH_MM = "HH:mm";
	public static final String FORMAT_YMD_HMS_FULL = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_MM_DD_HH_MM = "MM-dd HH:mm";

	public static int getYear() {
		Calendar c = Calendar.getInstance(); 
		return c.get( Calendar.YEAR );
	}

	public static int getFixMonth() {
		Calendar c = Calendar.getInstance(); 
		// Calendar.MONTH counts from 0, so 1 is added to give 1..12.
		return c.get( Calendar.MONTH ) + 1;
	}

	public static int getDay() {
		Calendar c = Calendar.getInstance(); 
		return c.get( Calendar.DATE );
	}

	public static long getTimestamp(){
		Calendar c = Calendar.getInstance();
		return c.getTimeInMillis()/1000;
	}


	public static String getFormatedTime(long timestamp, String timeFormat) {

		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
		// Timestamps are in seconds, so they become milliseconds for Date.
		long time = timestamp * 1000;
		Date date = new Date(time);
		return sdf.format(date);
		
	}


	public static int getDateNumber(int year, int month, int day) {
		
		// Packs into yyyyMMdd form: month 3 and day 5 add 305.
		return (year * 10000) + (month * 100) + day;
		
	}

	public static String getCombineDate(int year, int month, int day){
		StringBuilder strDate = new StringBuilder();
		// Parts are not zero-padded, so month 3 appears as 3.
		strDate.append(year).append("-").append(month).append("-").append(day);
		return strDate.toString();
	}

	public static String getYmdLongString(int mDate) {

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date tmpDate = null;
		try {
			tmpDate = df.parse(String.valueOf(mDate));
		} catch (Exception e) {

		}

		// The parsed yyyyMMdd value is formatted again with year, month and day markers and no
		// padding.
		df = new SimpleDateFormat("y年M月d日", Locale.getDefault());
		return df.format(tmpDate);

	}

	public static String getHumanTime(long timestamp, Context context) {

		long currentSeconds = Calendar.getInstance().getTimeInMillis()/1000;

		long timeGap = currentSeconds - timestamp;

		String timeStr = "";

		// Each gap must strictly exceed its bound: more than three days shows MM-dd HH:mm,
		// otherwise whole days, hours or minutes rounded down, e.g. 100000 s gives 1 day; 60 s or
		// less, including future times, gives the moment label.
		if(timeGap > 3*24*60*60) {
			timeStr = getFormatedTime(timestamp, FORMAT_MM_DD_HH_MM);
		} else if(timeGap > 1*24*60*60) {
			timeStr = (timeGap/(24*60*60)) + context.getResources().getString( R.string.time_days );
		} else if(timeGap > 1*60*60) {
			timeStr = (timeGap/(60*60)) + context.getResources().getString( R.string.time_hours );
		} else if (timeGap > 1*60) {
			timeStr = (timeGap/(60)) + context.getString( R.string.time_minutes );
		} else {
			timeStr = context.getResources().getString( R.string.time_moment );
		}
		return timeStr;
	}
}
