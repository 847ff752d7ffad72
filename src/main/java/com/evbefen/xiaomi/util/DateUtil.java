/*
 * Parses and formats the app's timestamp strings in the DATE_FORMAT layout, and turns them into
 * display labels, relative-age text and day comparisons. Most helpers first parse with
 * dateFromUTC, which gives null for null, empty or unparseable text, and then return an empty
 * string or false instead of formatting. Age checks go through secsPastFromUTC, which measures
 * against the current clock. Formatters and calendars are created inside each call and never kept
 * in fields, so no parsing state is shared. Formatting uses the Chinese locale and the device's
 * default time zone.
 */
package com.evbefen.xiaomi.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Text has to follow this layout, milliseconds included, for dateFromUTC and the age checks to
	 * parse it.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	public static Date dateFromUTC(String utc) {
		Date date = null;
		// The empty and null checks keep parse from being reached; unparseable text is swallowed
		// and also leaves null, which the formatting helpers below treat as no date.
		if (!"".equals(utc) && utc != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT,
					Locale.CHINA);
			try {
				date = sdf.parse(utc);
			} catch (ParseException e) {
			}
		}
		return date;
	}

	public static int secsPastFromUTC(String utc) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		int secs = 0;
		try {
			Date date = format.parse(utc);
			Date now = new Date();
			// Whole seconds between now and the parsed time: a timestamp 90 minutes old gives
			// 5400, a future one a negative count, and a parse failure leaves 0.
			secs = (int) ((now.getTime() - date.getTime()) / 1000);
		} catch (ParseException e) {
		}
		return secs;
	}
	
	public static String getPastTenMinsTime(){
		String tenTimeStr = "";
		Date date = new Date();
		// Moves the current time forward by 600,000 ms, ten minutes, before formatting.
		Date tenDate = new Date(date.getTime() + 10 * 60 * 1000);
		SimpleDateFormat df = new SimpleDateFormat(DateUtil.DATE_FORMAT, Locale.CHINA);
		Calendar c = Calendar.getInstance();
		c.setTime(tenDate);
		tenTimeStr = df.format(c.getTime());
		return tenTimeStr;
	}

	public static boolean isToday(String utc) {
		Date nw = new Date();
		Date dt = DateUtil.dateFromUTC(utc);
		if (dt == null)
			return false;
		Calendar caldt = Calendar.getInstance();
		Calendar calnw = Calendar.getInstance();
		caldt.setTime(dt);
		calnw.setTime(nw);

		// The same day needs a matching year and a matching day-of-year in the default time zone;
		// the day alone would also match the same date in another year.
		int ddt = caldt.get(Calendar.DAY_OF_YEAR);
		int dnw = calnw.get(Calendar.DAY_OF_YEAR);

		return caldt.get(Calendar.YEAR) == calnw.get(Calendar.YEAR)
				&& (ddt == dnw);
	}

	public static long timeToSeconds(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
		long l = 0;
		try {
			l = sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The pattern stops at minutes; a parse failure is printed and leaves 0, so the result is
		// 0, and milliseconds are cut to whole seconds.
		return l / 1000;
	}

	public static String getHHMMTime(String utc) {
		String result;
		// Parses twice, once to test for null and once to format; missing or bad input yields an
		// empty string.
		if (dateFromUTC(utc) == null) {
			result = "";
		} else {
			Date dt = dateFromUTC(utc);
			SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm",Locale.CHINA);
			result = sdftime.format(dt);
		}
		return result;
	}

	public static String getMMDDTime(String utc) {
		String result;
		if (dateFromUTC(utc) == null) {
			result = "";
		} else {
			Date dt = dateFromUTC(utc);
			SimpleDateFormat sdftime = new SimpleDateFormat("MM-dd",Locale.CHINA);
			result = sdftime.format(dt);
		}
		return result;
	}

	public static String descPastFromUTC(String utc) {
		int diff = secsPastFromUTC(utc);
		String result;
		// Buckets by truncating division: 90 minutes gives hh = 1 and the hour label, while zero,
		// negative (future) or unparseable ages take the first branch.
		int mm = diff / 60;
		if (mm <= 0)
			result = "现在";
		else if (mm < 60)
			result = Integer.toString(mm) + "分钟前";
		else {
			int hh = mm / 60;
			if (hh < 24)
				result = Integer.toString(hh) + "小时前";
			else {
				int dd = hh / 24;
				if (dd < 31)
					result = Integer.toString(dd) + "天前";
				else {
					// After 30 days the count uses 30-day months, and after that 360-day years: dd
					// = 45 gives 1 month, dd = 400 gives mmm = 13 and so y = 1.
					int mmm = dd / 30;
					if (mmm < 12)
						result = Integer.toString(mmm) + "月前";
					else {
						int y = dd / 360;
						result = Integer.toString(y) + "年前";
					}
				} // 天之后
			} // 小时之后
		} // 分钟之后
		return result;
	}

	public static String MonthDayFromUTC(String utc) {
		String result;
		if (dateFromUTC(utc) == null) {
			result = "";
		} else {
			Date date = dateFromUTC(utc);
			SimpleDateFormat sdf = new SimpleDateFormat("MM.dd",Locale.CHINA);
			result = sdf.format(date);
		}
		return result;
	}

	public static String YearMonthDayFromUTC(String utc) {
		String result;
		if (dateFromUTC(utc) == null) {
			result = "";
		} else {
			Date date = dateFromUTC(utc);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
			result = sdf.format(date);
		}
		return result;
	}

	public static String YMDHMFromUTC(String utc) {
		String result;
		if (dateFromUTC(utc) == null) {
			result = "";
		} else {
			Date date = dateFromUTC(utc);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
			result = sdf.format(date);
		}
		return result;
	}

	public static String MDHMFromUTC(String utc) {
		String result;
		if (dateFromUTC(utc) == null) {
			result = "";
		} else {
			Date date = dateFromUTC(utc);
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",Locale.CHINA);
			result = sdf.format(date);
		}
		return result;
	}
	
	public static String MDFromUTC(String utc) {
		String result;
		if (dateFromUTC(utc) == null) {
			result = "";
		} else {
			Date date = dateFromUTC(utc);
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd",Locale.CHINA);
			result = sdf.format(date);
		}
		return result;
	}

	public static String HMFromUTC(String utc) {
		String result;
		if (dateFromUTC(utc) == null) {
			result = "";
		} else {
			Date date = dateFromUTC(utc);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.CHINA);
			result = sdf.format(date);
		}
		return result;
	}

	public static boolean isOnLine(String utc) {
		int diff = secsPastFromUTC(utc);
		int mm = diff / 60;
		// Unparseable text gives 0 seconds and a future time a negative count, so both count as
		// online; 1799 seconds gives mm = 29 and true, 1800 gives 30 and false.
		return mm < 30; // >= 30分钟， 则视为离线状态
	}

	public static String nowDateTime() {

		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		return sdf.format(now);
	}

	public static String utcFromDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		return sdf.format(date);
	}

	public static String dateTimeFromMS(long ms) {
		// get date time in UTC format from time
		Date dt = new Date();
		dt.setTime(ms);

		// setup date format style
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat(DATE_FORMAT,Locale.CHINA);

		return sdf.format(dt);
	}

	public static String fromDayHour(int day, int hour, int minute) {

		Date now = new Date();

		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// Shifts by whole days from today (negative goes back), then sets hour and minute; seconds
		// and milliseconds of the current moment are kept.
		cal.add(Calendar.DATE, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT,Locale.CHINA);
		return sdf.format(cal.getTime());
	}

	public static String fromDayHour(int day, int hour) {

		Date now = new Date();

		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		cal.add(Calendar.DATE, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		// Same as the three-argument form with the minute fixed at 0.
		cal.set(Calendar.MINUTE, 0);

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT,Locale.CHINA);
		return sdf.format(cal.getTime());
	}

	public static String getOrderTime(String utc) {
		String result;
		if (dateFromUTC(utc) == null) {
			result = "";
		} else {
			Date dt = dateFromUTC(utc);
			SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm",Locale.CHINA);
			String time = sdftime.format(dt);
			Date nw = new Date();
			Calendar caldt = Calendar.getInstance();
			Calendar calnw = Calendar.getInstance();
			caldt.setTime(dt);
			calnw.setTime(nw);

			int ddt = caldt.get(Calendar.DAY_OF_YEAR);
			int dnw = calnw.get(Calendar.DAY_OF_YEAR);

			// Relative labels only apply within the same calendar year, for today, the next day
			// and the one after; a date across the New Year falls through to month-day plus time.
			if (caldt.get(Calendar.YEAR) == calnw.get(Calendar.YEAR)) {
				if (ddt == dnw) {
					return "今天 " + time;
				} else if (ddt == dnw + 1) {
					return "明天 " + time;
				} else if (ddt == dnw + 2) {
					return "后天 " + time;
				} 
			}
			SimpleDateFormat sdfday = new SimpleDateFormat("MM-dd",Locale.CHINA);
			result = sdfday.format(dt) + " " + time;
		}
		return result;
	}

	public static int getCurHour() {
		Date nw = new Date();
		Calendar calnw = Calendar.getInstance();
		calnw.setTime(nw);
		return calnw.get(Calendar.HOUR_OF_DAY);
	}

	public static String getCurDayHour() {

		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// Only the minute is cleared; seconds and milliseconds still come from the current moment.
		cal.set(Calendar.MINUTE, 0);
		return sdf.format(cal.getTime());
	}

	public static String pastTime(Date dest, Date to) {
		// dest minus to in whole seconds, split into hours and leftover minutes: 5400 s gives 1
		// hour 30 minutes; under an hour only minutes show, and leftover seconds are dropped.
		int seconds = (int) ((dest.getTime() - to.getTime()) / 1000);
		int m = seconds / 60;
		int h = m / 60;
		m = m % 60;

		return h > 0 ? (h + "小时" + m + "分钟") : (m + "分钟");
	}
	
	/**
	 * Five days in milliseconds, 432,000,000, which still fits in an int.
	 */
	public static final int FIVE_DAY = 5 * 24 * 3600 * 1000;
	
	/**
	 *
	 * @param time
	 * @return true 在5天以前
	 */
	public static boolean isByFiveDaysFromNow(String time) {
		// Null, empty or unparseable input counts as five or more days ago.
		boolean isByFiveDays = true;
		if(!TextUtils.isEmpty(time)) {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
			Date date1 = null;
			try {
				date1 = sdf.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date date2 = new Date();
			// A time exactly five days old already counts, and a future time gives a negative
			// difference and so false.
			isByFiveDays = date1 == null || date2.getTime() - date1.getTime() >= FIVE_DAY;
		}

		return isByFiveDays;
	}

	public static final int FIVE_MINTUE= 5 * 60 * 1000;
	
	public static boolean isSameDay(Date t1, Date t2) {
		boolean sameDay = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String str1 = sdf.format(t1);
		// Days are compared as formatted year-month-day strings; a null t2 becomes an empty string
		// and so never matches.
		String str2 = t2 != null ? sdf.format(t2) : "";
		sameDay = str1.equals(str2);
		return sameDay;
	}
	
	public static String getCurTime(){
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		return sdf.format(cal.getTime());
	}
}
