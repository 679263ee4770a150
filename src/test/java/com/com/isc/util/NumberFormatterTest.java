/*
 * Checks that digits turned into their Persian forms read back as the same ASCII text, and that
 * amount strings are grouped by thousands, lose leading zeros and are ungrouped again.
 */
package com.com.isc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberFormatterTest {

	@Test
	public void localizedDigitsAreReadBackAsAscii() {
		String shown = NumberFormatter.localizeDigits("A-0123456789/");
		assertEquals("A-\u06F0\u06F1\u06F2\u06F3\u06F4\u06F5\u06F6\u06F7\u06F8\u06F9/", shown);
		assertEquals("A-0123456789/", PersianText.extendedDigitsToAscii(shown));
	}

	@Test
	public void amountsAreGroupedByThousandsAndUngrouped() {
		assertEquals("1,234,567", PersianText.groupThousands("1234567"));
		assertEquals("123", PersianText.groupThousands("123"));
		assertEquals("1,250", PersianText.formatAmount("0001250"));
		assertEquals("1234567", PersianText.removeCommas("1,234,567"));
	}
}
