/*
 * Checks Formater both ways: dashed and slashed dates parse to the same millis, formatting uses
 * the given separator or slashes for null, and a null time gives 0. Seconds format as hh:mm:ss
 * past 24 hours, for example 3725 as 01:02:05 and 90000 as 25:00:00, with dashes for negatives.
 */
package com.pririria.lib.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Dates and durations both ways. */
public class FormatsTest {

	@Test
	public void datesAndDurationsBothWays() {
		long millis = Formater.getDate("2014-06-01", "08:30:05");
		assertEquals(millis, Formater.getDate("2014/06/01", "08:30:05"));
		assertEquals("2014/06/01", Formater.getDate(millis, null));
		assertEquals("2014-06-01", Formater.getDate(millis, "-"));
		assertEquals("08:30:05", Formater.getTime(millis, true));
		assertEquals("08:30", Formater.getTime(millis, false));
		assertEquals(0, Formater.getDate("2014/06/01", null));
		assertEquals("01:02:05", Formater.getTime(3725));
		assertEquals("25:00:00", Formater.getTime(90000));
		assertEquals("--:--:--", Formater.getTime(-1));
	}
}
