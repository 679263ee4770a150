/*
 * Runs the launcher PauseActivity, LoginActivity and the screens they start under Robolectric,
 * reading each next started intent from a shadow. The tests cover a first run, a test-keys build,
 * a correct and a wrong password, a payment request waiting for login, and a missing network. A
 * returning user is set up by storeLogin. The AppDatabase singleton is reset before each test and
 * the AppState password is cleared after it, because both are static and would leak between tests.
 */
package com.valvirix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.com.isc.core.AppState;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.security.MessageDigest;

/** The launcher's routes and the login of a returning user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static final String PASSWORD = "Kite4Mon9x";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// AppDatabase.getInstance keeps the database of an earlier test otherwise
		ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		AppState.setPassword(null);
	}

	static void storeLogin(Application app, String password) throws Exception {
		// The login is stored as the SHA-512 digest of the password's default-charset bytes,
		// passed through PersianText.decodeBytes. A typed password must lead to the same stored
		// value to be accepted.
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(password.getBytes());
		new AppDatabase(app).saveLogin(PersianText.decodeBytes(md.digest()));
	}

	/** Starts the launcher and returns the screen it opens (null when none). */
	private Intent launch() {
		PauseActivity pause = Robolectric.buildActivity(PauseActivity.class).setup().get();
		// Setup of PauseActivity does the routing, so the next started intent, or null when it
		// opens nothing, is the launcher's decision.
		return shadowOf(pause).getNextStartedActivity();
	}

	private LoginActivity loginScreen() {
		Intent login = launch();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Because the default is true, this check fails unless the launcher put sim=false into the
		// login intent.
		assertFalse(login.getBooleanExtra("sim", true));
		return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
	}

	private static Intent logIn(LoginActivity login, String password) {
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btn).performClick();
		// Returns the screen opened after the tap, or null when the login was refused.
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void firstRunOpensTheWizardAndARootedDeviceOnlyTheError() {
		Intent first = launch();
		assertEquals(StartupWizardActivity.class.getName(), first.getComponent().getClassName());
		// With no stored login, this first run is routed to the wizard with sim set to true.
		assertTrue(first.getBooleanExtra("sim", false));

		ShadowBuild.setTags("test-keys");
		Intent rooted = launch();
		assertEquals(ResponseResult.class.getName(), rooted.getComponent().getClassName());
		// The first entry of the message array must be the rooted-device error title.
		assertEquals(app.getString(R.string.rooted_device_error_title), rooted.getStringArrayExtra("message")[0]);
	}

	@Test
	public void returningUserLogsInToTheMainMenu() throws Exception {
		storeLogin(app, PASSWORD);
		// One failure is recorded first, so the test can see that a correct password resets the
		// count to zero.
		new AppDatabase(app).incrementInvalidLogin();
		LoginActivity login = loginScreen();

		Intent main = logIn(login, PASSWORD);
		assertEquals(Main_Activity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("checkInternetAvailability", false));
		assertEquals(PASSWORD, AppState.getPassword());
		assertEquals(0, new AppDatabase(app).getInvalidLoginCount());
		// After a successful login, AppDatabase reports a timeout and LoginActivity is finishing.
		assertTrue(new AppDatabase(app).hasTimeout());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aPaymentRequestReadBeforeLoginContinuesAfterIt() throws Exception {
		storeLogin(app, PASSWORD);
		String payload = "C/6362149876543210/250000";
		Intent waiting = new Intent(app, LoginActivity.class).putExtra("pendingRequest", payload);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, waiting).setup().get();

		Intent next = logIn(login, PASSWORD);
		// The waiting payload is split on slashes: C, 6362149876543210 and 250000 go to type,
		// number and amount, and the whole payload goes along as nfcDataFromLogin.
		assertEquals(AcceptRequestMoneyTransferActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("C", next.getStringExtra("type"));
		assertEquals("6362149876543210", next.getStringExtra("number"));
		assertEquals("250000", next.getStringExtra("amount"));
		assertEquals(payload, next.getStringExtra("nfcDataFromLogin"));

		// leaving the payment for a while opens nothing; cancelling it opens the main screen once
		org.robolectric.android.controller.ActivityController<AcceptRequestMoneyTransferActivity> pay =
				Robolectric.buildActivity(AcceptRequestMoneyTransferActivity.class, next).setup();
		pay.pause().stop();
		assertNull(shadowOf(app).getNextStartedActivity());
		pay.restart().resume();
		pay.get().findViewById(R.id.cancel).performClick();
		pay.pause().stop().destroy();
		assertEquals(Main_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Pausing and stopping while paying started nothing. After cancel and destroy, exactly one
		// Main_Activity start is queued, with no second one.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withoutInternetTheMainMenuOffersSms() {
		NetworkUtils.setConnectionType(app, 2);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and the check flag set, Main_Activity shows the offer dialog as
		// it starts.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Intent start = new Intent(app, Main_Activity.class).putExtra("checkInternetAvailability", true);
		Robolectric.buildActivity(Main_Activity.class, start).setup();

		MessageDialog offer = (MessageDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.findViewById(R.id.OKBtn).performClick();
		// Accepting the offer switches the stored connection type from 2 to 1.
		assertEquals(1, NetworkUtils.getConnectionType(app));
	}

	@Test
	public void wrongPasswordsAreRefusedAndCountedAndTheThirdWipes() throws Exception {
		storeLogin(app, PASSWORD);
		LoginActivity login = loginScreen();
		AppDatabase db = new AppDatabase(app);

		for (int attempt = 1; attempt <= 2; attempt++) {
			assertNull(logIn(login, "Wrong4Pass" + attempt));
			// Each refused attempt raises the stored count by one and shows a MessageDialog, while
			// the login stays stored and no password reaches AppState.
			assertEquals(attempt, db.getInvalidLoginCount());
			assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
			assertTrue(db.hasLogins());
			assertNull(AppState.getPassword());
		}

		// the third failure wipes the stored login: the next start is a first run
		assertNull(logIn(login, "Wrong4Pass3"));
		assertFalse(db.hasLogins());
		assertNull(AppState.getPassword());
		assertEquals(StartupWizardActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void threeStoredFailuresBlockTheLoginAtStart() throws Exception {
		storeLogin(app, PASSWORD);
		AppDatabase db = new AppDatabase(app);
		for (int i = 0; i < 3; i++)
			db.incrementInvalidLogin();

		// With three failures already stored, the launcher opens no screen and wipes the stored
		// login.
		assertNull(launch());
		assertFalse(db.hasLogins());
	}
}
