package com.crypto;

import org.b.a.e;

/**
 * Signs a message so that only the bank and other copies of the app can read it: authenticated
 * encryption under the app-wide key they share. The bank reads the command and the session key
 * from a signed first request; another phone reads a signed request-money payload.
 */
public class Signer {

	public String sign(String text) throws e {
		return new KeyedEncryptor().encrypt(text, KeyedEncryptor.DEFAULT_KEY);
	}

	public static String decode(String signed) throws e {
		return new KeyedEncryptor().decryptWithDefaultKey(signed, null);
	}
}
