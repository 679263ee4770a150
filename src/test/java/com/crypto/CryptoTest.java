/*
 * KeyedEncryptor seals text that opens with its own 32-byte key but not with another key or after
 * one character changes. Signer output opens with the default key. Codec gives the same stored
 * text for the same value and key, and refuses a value stored under another key.
 */
package com.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.valvirix.security.codec.PayloadDecoder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.b.a.e;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

	/**
	 * Two 32-byte keys that differ only in the last byte, so the refusal check turns on a one-byte
	 * difference.
	 */
	private static final byte[] K = "73645120987654321098765432101234".getBytes(StandardCharsets.ISO_8859_1);
	private static final byte[] OTHER = "73645120987654321098765432101235".getBytes(StandardCharsets.ISO_8859_1);

	@After
	public void resetCodecKey() throws Exception {
		// Codec's key is static, so restoring DEFAULT_KEY stops a key set in one test from
		// reaching the next.
		Codec.setKey(KeyedEncryptor.DEFAULT_KEY);
	}

	@Test
	public void sessionAndSignedMessagesRoundTripAndRefuseAWrongKey() throws Exception {
		KeyedEncryptor crypto = new KeyedEncryptor();
		String sealed = crypto.encrypt("ct1 00 6362149876543210 50000|4.10", K);
		// A trailing newline after the sealed text does not stop decryption.
		assertEquals("ct1 00 6362149876543210 50000|4.10", crypto.decrypt(sealed + "\n", K));
		// Sealing the same text twice gives different output, unlike Codec.encode below, which
		// repeats its output.
		assertNotEquals(sealed, crypto.encrypt("ct1 00 6362149876543210 50000|4.10", K));
		refused(crypto, sealed, OTHER);
		// Changes exactly one character: index 20 becomes A, or B if it already was A.
		refused(crypto, sealed.substring(0, 20) + (sealed.charAt(20) == 'A' ? "B" : "A") + sealed.substring(21), K);

		String signed = new Signer().sign("lif|4.10" + new String(K, StandardCharsets.ISO_8859_1));
		assertEquals("lif|4.10" + new String(K, StandardCharsets.ISO_8859_1), Signer.decode(signed));
		// decryptWithDefaultKey with a null second argument yields the text that Signer.decode
		// gives, while decrypt under K refuses the same signed text.
		assertEquals(Signer.decode(signed), crypto.decryptWithDefaultKey(signed, null));
		refused(crypto, signed, K);
		try {
			// A 16-byte key is refused at encryption time.
			crypto.encrypt("x", new byte[16]);
			fail("a key that is not 32 bytes must be refused");
		} catch (e expected) {
		}
	}

	@Test
	public void storedValuesAreDeterministicAndOnlyTheirKeyReadsThem() throws Exception {
		Codec.setKey(MessageDigest.getInstance("SHA-256").digest("secret1".getBytes()));
		String stored = Codec.encode("6362141234567890");
		assertEquals(stored, Codec.encode("6362141234567890"));
		assertNotEquals(stored, Codec.encode("6362141234567891"));
		assertEquals("6362141234567890", Codec.decode(stored));
		assertNull(Codec.decode(null));

		Codec.setKey(MessageDigest.getInstance("SHA-256").digest("secret2".getBytes()));
		try {
			Codec.decode(stored);
			fail("a value stored under another password must be refused");
		} catch (e expected) {
		}
		// the bank's SMS-centre number is signed under the shared key, whatever the password
		assertEquals("989120000050", Codec.decryptValue(new Signer().sign("989120000050")));
	}

	@Test
	public void payloadDecoderReadsOnlyPaddedBase64OfUtf8() {
		assertEquals("A/0201234567001/5000/-/Examplebank", PayloadDecoder.decode("QS8wMjAxMjM0NTY3MDAxLzUwMDAvLS9FeGFtcGxlYmFuaw=="));
		// Each sample breaks the rule in its own way, such as containing a space or having only
		// three characters, and each must throw IllegalArgumentException.
		for (String notEncoded : new String[] { "A/0201234567001/5000", "QS8wMjAx MjM0", "QS8", "/w==" }) {
			try {
				PayloadDecoder.decode(notEncoded);
				fail(notEncoded + " must be left as plain text");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	private static void refused(KeyedEncryptor crypto, String sealed, byte[] key) {
		try {
			crypto.decrypt(sealed, key);
			fail("decrypting with the wrong key or a changed text must throw");
		} catch (e expected) {
		}
	}
}
