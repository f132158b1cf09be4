package com.valmefen.moodo.utils;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text. Times from the server are epoch milliseconds; "yyyy-MM-dd HH:mm:ss" is the
 * default pattern.
 */
public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String formatTime(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	public static String formatDateTime(long time, String pattern) {
		return formatTime(time, pattern);
	}

	/**
	 * A "yyyy-MM-dd HH:mm:ss" time (fields may be unpadded) in another pattern; the text as it is
	 * when it cannot be read.
	 */
	public static String formatTime(String time, String pattern) {
		try {
			return formatTime(parse(time, PATTERN), pattern);
		} catch (ParseException e) {
			return time;
		}
	}

	public static String getDate() {
		return getDate(PATTERN);
	}

	public static String getDate(String pattern) {
		return formatTime(System.currentTimeMillis(), pattern);
	}

	/**
	 * 1 when the first "yyyy-MM-dd HH:mm:ss" time is later than the second, -1 when earlier, 0
	 * when the same or unreadable.
	 */
	public static int compareTime(String time1, String time2) {
		try {
			return Long.signum(parse(time1, PATTERN) - parse(time2, PATTERN));
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Whole days from the second "yyyy-MM-dd" date to the first; -1 when either is unreadable.
	 */
	public static int getCalculateTime(String date1, String date2) {
		try {
			return (int) Math.round((parse(date1, "yyyy-MM-dd") - parse(date2, "yyyy-MM-dd")) / 86400000.0);
		} catch (ParseException e) {
			return -1;
		}
	}

	/**
	 * How long ago a time was: seconds, minutes, hours or days, then the date after 30 days; ""
	 * when the time is not a number.
	 */
	public static String timeAgo(String time) {
		long then;
		try {
			then = Long.parseLong(time);
		} catch (NumberFormatException e) {
			return "";
		}
		long seconds = Math.max(0, (System.currentTimeMillis() - then) / 1000);
		if (seconds < 60)
			return TApplication.context.getString(R.string.second, seconds);
		if (seconds < 3600)
			return TApplication.context.getString(R.string.minute, seconds / 60);
		if (seconds < 86400)
			return TApplication.context.getString(R.string.hour, seconds / 3600);
		if (seconds < 30 * 86400L)
			return TApplication.context.getString(R.string.day, seconds / 86400);
		return formatTime(then, "yyyy-MM-dd");
	}

	private static long parse(String time, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
	}
}
