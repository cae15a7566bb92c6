/*
 * Formats and parses dates with SimpleDateFormat patterns such as FORMAT_H24MM, building a new
 * formatter on every call.
 */
package com.taltevel.frame.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static final String FORMAT_H24MM = "HH:mm";
	public static final String FORMAT_YYYYMMDDH24MM = "yyyy/MM/dd HH:mm";
	/**
	 * Only its time zone is read, in stringToLocalDate; that zone is the default one at the time
	 * the class loads.
	 */
	private final static Calendar cal = Calendar.getInstance();

	public static String formatDate(long time, String type) {
		SimpleDateFormat format = new SimpleDateFormat(type);
		Calendar cal = Calendar.getInstance();
		// time is in epoch milliseconds and is shown in the default time zone.
		cal.setTimeInMillis(time);
		return format.format(cal.getTime());
	}

	public static String formatDate(Date d, String f) {
		SimpleDateFormat sdf = new SimpleDateFormat(f);
		return sdf.format(d);
	}

	public static String getCurrentTime(String f) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(f);
		return sdf.format(cal.getTime());
	}

	public static Date parseDate(String strDate, String formatstring) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatstring);
		// Parsing with a ParsePosition returns null instead of throwing when the text does not
		// match. Any text after the matched part is ignored.
		return sdf.parse(strDate, new ParsePosition(0));
	}

	public static java.util.Date stringToLocalDate(String sDate, String sFormat) {
		if (sDate == null)
			return null;
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat format = new SimpleDateFormat(sFormat);
		format.setTimeZone(cal.getTimeZone());
		return format.parse(sDate, pos);
	}
}
