package com.crypto;

import android.util.Base64;

import org.b.a.e;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Message encryption between the app and the bank: AES-256-GCM with a random 12-byte IV and a
 * 128-bit tag, written as Base64 (no line breaks) of IV, cipher text and tag. A wrong key always
 * throws, so a caller can try another key.
 */
public class KeyedEncryptor {

	/** When set, each install makes its own random session key instead of the fixed one. */
	public static boolean randomized = true;

	/** The app-wide key that the app and the bank both hold (Signer, and replies before k). */
	static final byte[] DEFAULT_KEY = {
			(byte) 0x3a, (byte) 0x91, (byte) 0x5c, (byte) 0x07, (byte) 0xe4, (byte) 0x28, (byte) 0xb6, (byte) 0x4f,
			(byte) 0x12, (byte) 0xd9, (byte) 0x6e, (byte) 0xa3, (byte) 0x75, (byte) 0x0b, (byte) 0xc8, (byte) 0x39,
			(byte) 0x8d, (byte) 0x44, (byte) 0xf0, (byte) 0x1e, (byte) 0x67, (byte) 0xb2, (byte) 0x5a, (byte) 0x93,
			(byte) 0xcf, (byte) 0x06, (byte) 0x7b, (byte) 0xe1, (byte) 0x24, (byte) 0x98, (byte) 0x3d, (byte) 0x50 };

	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private static final SecureRandom RANDOM = new SecureRandom();

	public String encrypt(String text, byte[] key32) throws e {
		checkKey(key32);
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key32, "AES"), new GCMParameterSpec(TAG_BITS, iv));
			byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(sealed, 0, out, iv.length, sealed.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception ex) {
			throw new e("encrypt failed", ex);
		}
	}

	/** Surrounding white space is ignored (the HTTPS reply ends with a line break). */
	public String decrypt(String b64, byte[] key32) throws e {
		checkKey(key32);
		if (b64 == null) {
			throw new e("nothing to decrypt");
		}
		try {
			byte[] in = Base64.decode(b64.trim(), Base64.NO_WRAP);
			if (in.length < IV_LENGTH + TAG_BITS / 8) {
				throw new e("cipher text too short");
			}
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key32, "AES"),
					new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (e ex) {
			throw ex;
		} catch (Exception ex) {
			throw new e("decrypt failed", ex);
		}
	}

	/** A null key selects the app-wide default key. */
	public String decryptWithDefaultKey(String b64, byte[] key) throws e {
		return decrypt(b64, key == null ? DEFAULT_KEY : key);
	}

	private static void checkKey(byte[] key32) throws e {
		if (key32 == null || key32.length != 32) {
			throw new e("key must be 32 bytes");
		}
	}
}
