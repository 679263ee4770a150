package com.com.isc.util;

/**
 * Digit conversion for display: the inverse of PersianText.extendedDigitsToAscii.
 */
public class NumberFormatter {

    /** Each ASCII digit becomes the matching extended Arabic-Indic (Persian) digit, U+06F0..U+06F9. */
    public static String localizeDigits(String data) {
        StringBuilder sb = new StringBuilder(data.length());
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append((char) ('\u06F0' + (c - '0')));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
