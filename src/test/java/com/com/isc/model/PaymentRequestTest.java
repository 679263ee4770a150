/*
 * Follows two requests from PaymentRequestBuilder to the captured SMS. Before the key is accepted,
 * the request is signed and carries a fresh 32-digit key. Once key_accepted is "yes", the request
 * is encrypted with that key instead.
 */
package com.com.isc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.com.isc.core.AppState;
import com.com.isc.util.AppDatabase;
import com.crypto.Codec;
import com.crypto.KeyedEncryptor;
import com.crypto.Signer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.bank.ShadowBankSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class PaymentRequestTest {

	@Before
	public void setUp() {
		// the database singleton must not keep an earlier test's file
		ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
	}

	@After
	public void tearDown() {
		ShadowBankSmsManager.reset();
		AppState.setPassword(null);
	}

	@Test
	public void firstRequestIsSignedWithTheSessionKeyThenRequestsAreEncryptedWithIt() throws Exception {
		AppState.setPassword("2580");
		Codec.setKey(MessageDigest.getInstance("SHA-256").digest("2580".getBytes()));
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

		new PaymentRequestBuilder(screen).buildRequest(new String[] { "blc", "6362141234567890", "4321" }, screen, false);
		shadowOf(Looper.getMainLooper()).idle();

		String first = ShadowBankSmsManager.sent.get(0);
		// Signed messages end in "00,#", and stripping these four characters leaves the signed
		// text.
		assertTrue(first, first.endsWith("00,#"));
		String k = Codec.decode(AppDatabase.getInstance(screen).getEncryptionKey());
		// The key generated for the first request is stored encoded and decodes to exactly 32
		// digits.
		assertTrue(k, k.matches("[0-9]{32}"));
		// The signed text is the fields joined by spaces, then a bar, version 4.10 and the key
		// appended directly.
		assertEquals("blc 6362141234567890 4321|4.10" + k, Signer.decode(first.substring(0, first.length() - 4)));
		// reported sent: the progress ends and the calling screen closes
		assertTrue(screen.isFinishing());

		// Marking the key accepted by hand switches the next request to encryption.
		PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("key_accepted", "yes").commit();
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		new PaymentRequestBuilder(next).buildRequest(new String[] { "lif" }, next, false);

		String second = ShadowBankSmsManager.sent.get(1);
		assertTrue(second, second.endsWith(".#"));
		// Encrypted messages end in ".#". Once those two characters are stripped, the rest
		// decrypts with the key's ISO-8859-1 bytes to the field, a bar and the version.
		assertEquals("lif|4.10", new KeyedEncryptor().decrypt(second.substring(0, second.length() - 2),
				k.getBytes(StandardCharsets.ISO_8859_1)));
	}
}
