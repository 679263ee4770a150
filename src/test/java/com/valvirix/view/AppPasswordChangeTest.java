/*
 * Drives the change-password screen end to end under Robolectric. The test first builds a
 * logged-in session under the old password: a SHA-512 login hash, plus an encryption key, a GPRS
 * key, a payee and two accounts, all encoded with the old password's SHA-256 key. It then types
 * the old password and the new one twice, clicks, and idles the main looper so the screen's work
 * runs. It checks the confirmation text, that login now accepts only the new password, and that
 * the session password changed. After switching Codec to the new password's key, it checks that
 * every stored value decodes, and that OK starts the main screen.
 */
package com.valvirix.view;

import static com.valvirix.view.Screens.freshDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.com.isc.core.AppState;
import com.com.isc.data.AccountUtils;
import com.com.isc.entity.Account;
import com.com.isc.model.Payee;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.crypto.Codec;
import com.valvirix.ayandeh.R;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Changing the app password stores the new hash and keeps every stored secret readable under it. */
@RunWith(RobolectricTestRunner.class)
public class AppPasswordChangeTest {

	/** The stored form of a password: SHA-512, as the login table holds it. */
	static String hash(String password) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-512");
		digest.update(password.getBytes());
		return PersianText.decodeBytes(digest.digest());
	}

	/**
	 * Sets the key that Codec.encode and Codec.decode use from now on: the SHA-256 of the password
	 * bytes. The setting is global, so any value encoded before the next call stays readable only
	 * under this password's key. This key is separate from the SHA-512 login hash.
	 */
	private static void keyFor(String password) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(password.getBytes());
		Codec.setKey(digest.digest());
	}

	@Before
	public void freshStore() {
		freshDatabase();
	}

	@After
	public void closeSession() {
		// AppState is static, so a password left set here would open a session for whichever test
		// runs next.
		AppState.setPassword(null);
	}

	@Test
	public void newPasswordReplacesTheLoginAndReKeysStoredValues() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String sessionKey = "40817263549071625384910273645182";
		AppDatabase db = new AppDatabase(app);
		// An open session under the old password, with a key, an internet key, a payee and accounts.
		keyFor("Old4pass");
		AppState.setPassword("Old4pass");
		db.saveLogin(hash("Old4pass"));
		db.saveEncryptionKey(Codec.encode(sessionKey));
		db.saveGprsKey(Codec.encode("778899"));
		db.savePayee(new Payee("6362149876543210", Payee.PayeeType.CARD.name(), "Ali", 0));
		AccountUtils.saveAccounts(app, AccountNumbers.parseAccountEntries("02012345670017" + "02012345670023", 1));
		// Captured while still under the old key, so the test can later show that the stored text
		// itself was rewritten.
		String oldStoredKey = db.getEncryptionKey();

		AppChangePassword screen = Robolectric.buildActivity(AppChangePassword.class).setup().get();
		((EditText) screen.findViewById(R.id.lastPass)).setText("Old4pass");
		((EditText) screen.findViewById(R.id.new_password2)).setText("Kq7mZ2w9");
		((EditText) screen.findViewById(R.id.new_password_repeat2)).setText("Kq7mZ2w9");
		screen.findViewById(R.id.btn).performClick();
		// The click posts its work to the main looper; without idling, no dialog would exist yet
		// and the store would still be unchanged.
		shadowOf(Looper.getMainLooper()).idle();

		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.password_is_changed),
				((TextView) done.findViewById(R.id.message)).getText().toString());
		// checkOldPassword compares against the stored login, so accepting the new password and
		// rejecting the old one proves the login row was replaced, not just added to.
		assertTrue(screen.checkOldPassword("Kq7mZ2w9", screen));
		assertFalse(screen.checkOldPassword("Old4pass", screen));
		assertEquals("Kq7mZ2w9", AppState.getPassword());

		// Everything is stored again under the key of the new password, which now reads it back.
		assertNotEquals(oldStoredKey, db.getEncryptionKey());
		// From here, decoding succeeds only if the screen re-encoded each value under this new
		// key.
		keyFor("Kq7mZ2w9");
		assertEquals(sessionKey, Codec.decode(db.getEncryptionKey()));
		assertEquals("778899", Codec.decode(db.getGprsKey()));
		assertEquals("Ali", db.getPayeeByNumber("6362149876543210").getName());
		ArrayList<Account> accounts = db.getBankAccounts();
		assertEquals(2, accounts.size());
		// Number, default flag and account code are read back after the re-key, so the account
		// rows must have been re-encoded as well.
		assertEquals("0201234567002", accounts.get(0).getAccountNumber());
		assertEquals("1", accounts.get(0).getDefault());
		assertEquals("01", AccountUtils.getAccountCode(app, "0201234567002"));

		// OK goes on to the main screen.
		done.findViewById(R.id.OKBtn).performClick();
		// getNextStartedActivity returns the next intent the application started, here the one
		// started by OK.
		assertEquals(Main_Activity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
