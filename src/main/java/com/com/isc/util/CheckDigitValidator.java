/*
 * Validates a mod-11 check digit after one leading zero is dropped. Digits are weighted 2 to 7,
 * repeating, from the rightmost digit before the check digit. A remainder below 2 maps to 0 and
 * any other to 11 minus the remainder, and the result must equal the last digit.
 */
package com.com.isc.util;

public class CheckDigitValidator {
	public static boolean isValid(String nCode) {
		return checkDigitValid(nCode, 1);
	}

	/**
	 * flag 0 first drops the final character, so the digit before it becomes the check digit. Any
	 * exception, such as from an empty string or a non-digit, leaves the result false. Example:
	 * "123455" reverses "12345" to "54321" and sums 10+12+12+10+6 = 50; remainder 6 gives 5, which
	 * matches.
	 */
	private static boolean checkDigitValid(String nCode, int flag) {
		boolean nc = false;
		try {
			String dummy = nCode;
			dummy = stripPrefix(dummy, "0");

			// The length is counted before flag 0 drops a character.
			if (dummy.length() < 6)
				nc = false;
			else {
				if (flag == 0)
					dummy = dummy.substring(0, dummy.length() - 1);

				int checkDigit = 0;
				if (dummy.length() > 1) {
					checkDigit = Integer.parseInt(dummy.substring(dummy.length() - 1));
					dummy = dummy.substring(0, dummy.length() - 1);
				}

				// Reverse the digits (without their check digit)
				byte[] newSource = dummy.getBytes();
				byte[] reversedCode = new byte[newSource.length];
				int j = 0;
				for (int i = newSource.length - 1; i >= 0; i--) {
					reversedCode[j] = newSource[i];
					j++;
				}
				dummy = new String(reversedCode);

				// Now check the digits
				long test = 2; // weight, cycles from 2 to 7
				long stin = 0;
				for (int i = 0; i < dummy.length(); i++) {
					stin += Integer.parseInt(dummy.substring(i, i + 1)) * test;
					test++;
					if (test > 7)
						test = 2;
				}

				stin = stin % 11;
				if (stin < 2)
					stin = 0;
				else
					stin = 11 - stin;

				nc = stin == checkDigit;
			}
		} catch (Exception ex) {
		}

		return nc;
	}

	public static boolean isValidWithPrefix(String nCode, String prefix) {
		String withPrefix = prefix.concat(nCode);
		// nCode alone, checked without its last character, must pass before the prefixed value is
		// checked in full.
		boolean partial = checkDigitValid(nCode, 0);
		return partial == true ? checkDigitValid(withPrefix, 1) : false;
	}

	private static String stripPrefix(String source, String prefix) {
		String stripped = source;
		if(source.substring(0,1).equals(prefix))
			stripped = source.substring(1);
		return stripped;
	}
}
