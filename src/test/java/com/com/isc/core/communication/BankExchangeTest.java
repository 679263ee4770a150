/*
 * Runs full exchanges between PaymentRequestBuilder and the BankRig, once over its SMS link and
 * once over HTTPS, and reads the ResponseResult screen each one ends on. setUp resets the database
 * singleton and logs in before each test. request builds a request and waits for the result
 * screen, and shownText opens that screen and returns its dialog message. The first SMS exchange
 * marks the key accepted, so the next request goes out encrypted.
 */
package com.com.isc.core.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.com.isc.core.AppState;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.NetworkUtils;
import com.crypto.Codec;
import com.valvirix.ayandeh.R;
import com.valvirix.view.ResponseResult;

import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import standin.bank.BankRig;
import standin.bank.ShadowBankSmsManager;

/** Requests from the app answered by the stand-in bank, by SMS and by HTTPS, down to the result screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class BankExchangeTest {

	private static final String CARD = "6362141234567890";

	private Application app;
	private BankRig rig;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the database singleton must not keep an earlier test's file
		ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
		// Sound is switched off in the default preferences before any reply is handled.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sound_enabled", false).commit();
		rig = new BankRig();
		// logged in
		AppState.setPassword("2580");
		Codec.setKey(MessageDigest.getInstance("SHA-256").digest("2580".getBytes()));
	}

	@After
	public void tearDown() {
		// Stops the rig and logs out after every test.
		rig.stop();
		AppState.setPassword(null);
	}

	@Test
	public void cardBalanceBySmsIsShownAndTheNextRequestUsesTheAcceptedKey() throws Exception {
		rig.smsLink();

		// With PIN 43210 the reply succeeds, while 0000 below yields the invalid-PIN message.
		Intent shown = request("blc", CARD, "43210");
		assertTrue(shown.getBooleanExtra("response_status", false));
		assertTrue(shownText(shown), shownText(shown).contains("7890"));
		// A successful reply leaves key_accepted set to "yes".
		assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(app).getString("key_accepted", ""));

		Intent refused = request("blc", CARD, "0000");
		// The second message ends in ".#", the ending PaymentRequestTest shows for requests
		// encrypted with the accepted key.
		assertTrue(ShadowBankSmsManager.sent.get(1).endsWith(".#"));
		assertEquals(MessageCatalog.getMessage("acc.invalid.pin"), refused.getStringArrayExtra("message")[1]);
	}

	@Test
	public void cardBalanceOverHttpsIsShown() throws Exception {
		rig.startHttps();
		// Connection type 2 is used together with startHttps, and the empty sent list confirms
		// nothing went by SMS.
		NetworkUtils.setConnectionType(app, 2);

		Intent shown = request("blc", CARD, "43210");
		assertTrue(ShadowBankSmsManager.sent.isEmpty());
		assertTrue(shownText(shown), shownText(shown).contains("7890"));
	}

	private Intent request(String... fields) throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		new PaymentRequestBuilder(screen).buildRequest(fields, screen, false);
		// Other activities may start before the result screen, so they are skipped until
		// ResponseResult appears. Each wait lasts up to 20000 ms, and a null ends the loop and
		// fails the assertion below.
		Intent shown = BankRig.awaitStartedActivity(20000);
		while (shown != null && !ResponseResult.class.getName().equals(shown.getComponent().getClassName())) {
			shown = BankRig.awaitStartedActivity(20000);
		}
		assertNotNull("no result screen", shown);
		return shown;
	}

	/** The text the result screen shows. */
	private static String shownText(Intent shown) {
		// The result screen shows its text in a dialog, which is read once the main looper has run
		// its setup work.
		Robolectric.buildActivity(ResponseResult.class, shown).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}
}
