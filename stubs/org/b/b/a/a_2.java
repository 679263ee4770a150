/*
 * Stand-in for the obfuscated outside Base64 codec org.b.b.a.a (a_2 here): a encodes bytes to
 * standard Base64 without line breaks, b decodes it.
 */
package org.b.b.a;

import android.util.Base64;

public class a_2 {

	public static byte[] a(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] b(byte[] data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}
}
