/*
 * Checks the two buttons on an AccountListAdapter row. Remove sends a signed message through
 * ShadowBankSmsManager only after the dialog's OK is tapped. Change-PIN starts Change_Password for
 * the row's account. The test logs in first because the removal message is encoded with the
 * session key.
 */
package com.com.isc.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.com.isc.core.AppState;
import com.com.isc.entity.Account;
import com.com.isc.util.AppDatabase;
import com.crypto.Codec;
import com.crypto.Signer;
import com.valvirix.ayandeh.R;
import com.valvirix.view.Change_Password;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.bank.ShadowBankSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class AccountListAdapterTest {

	@Before
	public void freshDatabase() {
		// AppDatabase.getInstance keeps the database of an earlier test otherwise
		ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
	}

	@After
	public void tearDown() {
		// The shadow and AppState keep static state beyond a single test, so both are reset here.
		ShadowBankSmsManager.reset();
		AppState.setPassword(null);
	}

	@Test
	public void removeIsSentAfterConfirmationAndPinChangeOpensItsScreen() throws Exception {
		AppState.setPassword("2580");
		// The codec key is the SHA-256 digest of the same password that AppState holds.
		Codec.setKey(MessageDigest.getInstance("SHA-256").digest("2580".getBytes()));
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Account account = new Account();
		account.setAccountNumber("0101234567890");
		ArrayList<Account> accounts = new ArrayList<>();
		accounts.add(account);
		View row = new AccountListAdapter(screen, screen, accounts).getView(0, null, new FrameLayout(screen));

		row.findViewById(R.id.btnRemove).performClick();
		// Tapping remove only opens the confirmation dialog, so nothing has been sent yet.
		assertTrue(ShadowBankSmsManager.sent.isEmpty());
		ShadowDialog.getLatestDialog().findViewById(R.id.OKBtn).performClick();
		// Runs the main-thread work queued by the OK tap, so the message is sent before the test
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		String sent = ShadowBankSmsManager.sent.get(0);
		// The last four characters are a trailer outside the signed text. The rest decodes to the
		// command, the account number and a bar.
		assertTrue(Signer.decode(sent.substring(0, sent.length() - 4)).startsWith("rmv 0101234567890|"));

		row.findViewById(R.id.btnChangePin).performClick();
		// The change-PIN button starts its screen from the row's activity, and the account number
		// travels as the "selected" extra.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Change_Password.class.getName(), next.getComponent().getClassName());
		assertEquals("0101234567890", next.getStringExtra("selected"));
	}
}
