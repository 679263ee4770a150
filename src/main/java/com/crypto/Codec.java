package com.crypto;

import android.util.Base64;

import org.b.a.e;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values stored on the phone under a key made from the user's password (its SHA-256,
 * given to setKey). The same value always gives the same text, so stored rows can be found by
 * their encoded value: the IV is taken from an HMAC of the plain text, which decode checks again.
 */
public class Codec {

	private static byte[] key = KeyedEncryptor.DEFAULT_KEY;

	public static void setKey(byte[] key32) {
		key = key32.clone();
	}

	public static String encode(String plain) throws e {
		if (plain == null) {
			return null;
		}
		try {
			byte[] data = plain.getBytes(StandardCharsets.UTF_8);
			byte[] iv = ivFor(key, data);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hmac(key, "enc"), "AES"), new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(data);
			byte[] out = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(sealed, 0, out, iv.length, sealed.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception ex) {
			throw new e("encode failed", ex);
		}
	}

	public static String decode(String encoded) throws e {
		return decode(encoded, key);
	}

	/** Reads a value the bank sent, signed under the app-wide key (the SMS-centre number). */
	public static String decryptValue(String value) throws e {
		return Signer.decode(value);
	}

	private static String decode(String encoded, byte[] k) throws e {
		if (encoded == null) {
			return null;
		}
		try {
			byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
			if (in.length < 32 || in.length % 16 != 0) {
				throw new e("not an encoded value");
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hmac(k, "enc"), "AES"), new IvParameterSpec(in, 0, 16));
			byte[] data = cipher.doFinal(in, 16, in.length - 16);
			if (!MessageDigest.isEqual(ivFor(k, data), java.util.Arrays.copyOf(in, 16))) {
				throw new e("wrong key");
			}
			return new String(data, StandardCharsets.UTF_8);
		} catch (e ex) {
			throw ex;
		} catch (Exception ex) {
			throw new e("decode failed", ex);
		}
	}

	private static byte[] ivFor(byte[] k, byte[] data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(hmac(k, "mac"), "HmacSHA256"));
		return java.util.Arrays.copyOf(mac.doFinal(data), 16);
	}

	private static byte[] hmac(byte[] k, String label) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(k, "HmacSHA256"));
		return mac.doFinal(label.getBytes(StandardCharsets.UTF_8));
	}
}
