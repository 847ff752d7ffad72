/*
 * Checks DateUtil's parsing and wording of UTC time strings against the current clock, building
 * stamps some minutes in the past with minutesAgo().
 */
package com.evbefen.xiaomi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	/**
	 * Turns m minutes before now into the UTC string form DateUtil parses; 90, for example, gives
	 * a time 5,400,000 ms ago.
	 */
	static String minutesAgo(long m) {
		return DateUtil.utcFromDate(new Date(System.currentTimeMillis() - m * 60000));
	}

	@Test
	public void fiveDayStamp() {
		// Empty and unparsable stamps count as five days old, as do times five days back, while
		// now and four days back do not.
		assertTrue(DateUtil.isByFiveDaysFromNow(""));
		assertTrue(DateUtil.isByFiveDaysFromNow("昨天"));
		assertFalse(DateUtil.isByFiveDaysFromNow(DateUtil.getCurTime()));
		assertFalse(DateUtil.isByFiveDaysFromNow(minutesAgo(4 * 24 * 60)));
		assertTrue(DateUtil.isByFiveDaysFromNow(minutesAgo(5 * 24 * 60)));
	}

	@Test
	public void pastAndOnline() {
		// 90 minutes is worded as one hour, so the hour count is rounded down.
		assertEquals("1小时前", DateUtil.descPastFromUTC(minutesAgo(90)));
		assertEquals("2天前", DateUtil.descPastFromUTC(minutesAgo(2 * 24 * 60 + 5)));
		// A time ten minutes back still gets the wording for the present.
		assertEquals("现在", DateUtil.descPastFromUTC(DateUtil.getPastTenMinsTime()));
		assertTrue(DateUtil.isOnLine(minutesAgo(10)));
		// A driver counts as online 10 minutes after the stamp but not 40 minutes after.
		assertFalse(DateUtil.isOnLine(minutesAgo(40)));
	}

	@Test
	public void orderTimeNamesToday() {
		assertEquals("今天 09:30", DateUtil.getOrderTime(DateUtil.fromDayHour(0, 9, 30)));
		// a time the server left empty or wrote otherwise shows nothing and is not today
		assertEquals("", DateUtil.getOrderTime(""));
		assertEquals("", DateUtil.HMFromUTC("明天"));
		assertFalse(DateUtil.isToday(""));
	}
}
