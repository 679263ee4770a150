/*
 * Delivers messages through a BankRig's SmsLink into the app's SMS handling and checks the result
 * screens and stored data. setUp resets the database singleton, turns sound off and opens the
 * link, and each test saves or reads what it needs in AppDatabase. The cases are a three-part
 * encrypted reply arriving out of order, a reply sealed with a different key, and bill receipts
 * from a registered and an unregistered sender.
 */
package com.com.isc.core.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.com.isc.model.SmsMessage2;
import com.com.isc.util.AppDatabase;
import com.crypto.Codec;
import com.crypto.KeyedEncryptor;
import com.valvirix.ayandeh.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.bank.BankRig;
import standin.bank.ShadowBankSmsManager;
import standin.bank.SmsLink;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class SmsReceiverTest {

	/**
	 * The key is saved encoded in the database and used as ISO-8859-1 bytes to seal replies.
	 */
	private static final String K = "40718293561029384756102938475610";

	private Application app;
	private BankRig rig;
	private SmsLink link;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the database singleton must not keep an earlier test's file
		ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sound_enabled", false).commit();
		rig = new BankRig();
		link = rig.smsLink();
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void replyInPartsIsJoinedByIndexOnceAllHaveArrived() throws Exception {
		AppDatabase.getInstance(app).saveEncryptionKey(Codec.encode(K));
		String sealed = new KeyedEncryptor().encrypt("caa0caa.a|4455667788|0201234567001|3500000",
				K.getBytes(StandardCharsets.ISO_8859_1));
		// The last part takes the remainder, so a 100-character text splits into 33, 33 and 34
		// characters.
		int third = sealed.length() / 3;
		String[] parts = { sealed.substring(0, third), sealed.substring(third, 2 * third), sealed.substring(2 * third) };

		// Every part gets the suffix -77-3- plus its zero-based index, sharing id 77 and count 3.
		// Parts 2 and 0 arrive first.
		link.send(parts[2] + "-77-3-2");
		link.send(parts[0] + "-77-3-0");
		shadowOf(Looper.getMainLooper()).idle();
		// While part 1 is missing, no screen opens.
		assertNull(shadowOf(app).getNextStartedActivity());

		link.send(parts[1] + "-77-3-1");
		shadowOf(Looper.getMainLooper()).idle();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertNotNull(shown);
		String text = shown.getStringArrayExtra("message")[1];
		// The joined and decrypted reply shows both numbers it carried.
		assertEquals(true, text.contains("4455667788") && text.contains("0201234567001"));
		// A reply that decrypts with the stored key marks the key accepted.
		assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(app).getString("key_accepted", ""));
	}

	@Test
	public void replyThatDoesNotDecryptShowsTheFormatError() throws Exception {
		AppDatabase.getInstance(app).saveEncryptionKey(Codec.encode(K));
		// The reply is sealed with a key other than the stored K, so decrypting it fails.
		link.send(new KeyedEncryptor().encrypt("caa0caa.a|1|2|3", "99999999999999999999999999999999".getBytes()));
		shadowOf(Looper.getMainLooper()).idle();

		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(app.getString(R.string.invalid_response_format), shown.getStringArrayExtra("message")[1]);
		assertFalse(shown.getBooleanExtra("response_status", true));
		// key_accepted stays unset and reads as the default "".
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("key_accepted", ""));
	}

	@Test
	public void billReceiptIsStoredAsUnpaidOnlyFromARegisteredSender() {
		AppDatabase db = new AppDatabase(app);
		// 990009 is the bill sender every install starts with
		assertEquals("990009", db.getBillSenders().get(0).getNumber());

		// 990010 is not among the bill senders, so its receipt leaves no unpaid bill.
		link.sendBillReceipt("990010", "9876543254", "12500355", 125000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.getUnpaidBills().size());

		link.sendBillReceipt("990009", "9876543254", "12500355", 125000);
		shadowOf(Looper.getMainLooper()).idle();
		List<SmsMessage2> bills = db.getUnpaidBills();
		assertEquals(1, bills.size());
		assertEquals("9876543254", bills.get(0).getBillId());
		assertEquals("12500355", bills.get(0).getPaymentId());
		// The stored bill reads back with type "bMC" and the amount as the string 125000.
		assertEquals("bMC", bills.get(0).getBillType());
		assertEquals("125000", bills.get(0).getAmount());
	}
}
