/*
 * Checks that DateFormatter turns local instants into Solar Hijri year/month/day text across the
 * Nowruz year change and late in the year, and into 24-hour time.
 */
package com.valvirix.date;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import org.junit.Test;

public class DateFormatterTest {

	/**
	 * Builds a local instant: clear() leaves the milliseconds at zero, and Calendar months start
	 * at 0, hence month - 1.
	 */
	private static long at(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis();
	}

	@Test
	public void datesAreSolarHijriAcrossYearEnds() {
		assertEquals("1403/01/01", DateFormatter.formatDate(at(2024, 3, 20, 12, 0, 0)));
		// 1403 is a leap year: Esfand has 30 days
		assertEquals("1403/12/30", DateFormatter.formatDate(at(2025, 3, 20, 12, 0, 0)));
		assertEquals("1404/01/01", DateFormatter.formatDate(at(2025, 3, 21, 12, 0, 0)));
		// second half of the year: months of 30 days
		assertEquals("1405/09/25", DateFormatter.formatDate(at(2026, 12, 16, 0, 0, 1)));
	}

	@Test
	public void timeIsTwentyFourHour() {
		assertEquals("13:05:09", DateFormatter.formatTime(at(2026, 12, 16, 13, 5, 9)));
	}
}
