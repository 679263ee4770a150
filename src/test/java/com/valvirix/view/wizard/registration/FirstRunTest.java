/*
 * Walks the registration wizard once from a fresh start. PauseActivity is expected to start
 * StartupWizardActivity. Each step is then found, filled and advanced in turn: intro, password,
 * connection type, update and account registration, with the main looper idled between clicks so
 * the next step is in place. Along the way the test reads shared state: the stored login and
 * AppState password, the connection type, and the accounts the database holds after the bank's
 * reply. setUp and tearDown reset static state that the run would otherwise leave behind.
 */
package com.valvirix.view.wizard.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.com.isc.core.AppState;
import com.com.isc.entity.Account;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.NetworkUtils;
import com.valvirix.ayandeh.R;
import com.valvirix.view.Main_Activity;
import com.valvirix.view.PauseActivity;
import com.valvirix.view.StartupWizardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.priratra.wizardroid.e;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import standin.bank.BankRig;
import standin.bank.ShadowBankSmsManager;

/** A first run walks the wizard, with the account registered by the stand-in bank, to the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class FirstRunTest {
	private static final String ACCOUNT = "0201234567001";

	private Application app;
	private BankRig rig;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// AppDatabase.getInstance keeps the database of an earlier test otherwise
		ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sound_enabled", false).commit();
		rig = new BankRig();
		rig.smsLink();
	}

	@After
	public void tearDown() {
		rig.stop();
		// AppState is static, so the password set by the password step is cleared for later tests.
		AppState.setPassword(null);
		// the finished wizard screen is never destroyed here, so its onDestroy does not clear this
		AppState.setStartupWizardActive(false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static e step(StartupWizardActivity wizardScreen) {
		// The wizard is the fragment in R.id.wizard, and the step on screen is its child fragment
		// in step_container. Calling this again after each idle gives the new step.
		RegistrationWizard wizard = (RegistrationWizard) wizardScreen.getFragmentManager().findFragmentById(R.id.wizard);
		return (e) wizard.getChildFragmentManager().findFragmentById(org.priratra.wizardroid.R.id.step_container);
	}

	private static View view(e step, int id) {
		return step.getView().findViewById(id);
	}

	@Test
	public void firstRunWalksTheWizardToTheMainMenu() {
		PauseActivity pause = Robolectric.buildActivity(PauseActivity.class).setup().get();
		Intent start = shadowOf(pause).getNextStartedActivity();
		StartupWizardActivity screen = Robolectric.buildActivity(StartupWizardActivity.class, start).setup().get();
		idle();
		// The wizard flag in AppState must be set once the wizard screen is up.
		assertTrue(AppState.isStartupWizardActive());

		e intro = step(screen);
		assertTrue(intro instanceof IntroStep);
		view(intro, R.id.btn).performClick();
		idle();

		e password = step(screen);
		assertTrue(password instanceof PasswordStep);
		((EditText) view(password, R.id.new_password2)).setText("Kite4Mon9x");
		((EditText) view(password, R.id.new_password_repeat2)).setText("Kite4Mon9x");
		// Advancing must store a login and keep the typed password in AppState.
		view(password, R.id.btn).performClick();
		idle();
		assertTrue(new AppDatabase(app).hasLogins());
		assertEquals("Kite4Mon9x", AppState.getPassword());

		e connection = step(screen);
		assertTrue(connection instanceof ConnectionTypeStep);
		// SMS is preselected, and advancing with that default must store connection type 1.
		assertTrue(((RadioButton) view(connection, R.id.sms)).isChecked());
		view(connection, R.id.btn).performClick();
		idle();
		assertEquals(1, NetworkUtils.getConnectionType(app));

		e update = step(screen);
		assertTrue(update instanceof UpdateStep);
		// The update step advances with btnNext rather than btn.
		view(update, R.id.btnNext).performClick();
		idle();

		e accounts = step(screen);
		assertTrue(accounts instanceof AccountRegistrationStep);
		((EditText) view(accounts, R.id.editTextAccNo)).setText(ACCOUNT);
		((EditText) view(accounts, R.id.etAccountPin)).setText("1234");
		view(accounts, R.id.btnSend).performClick();
		idle();
		idle();
		ArrayList<String> registered = new ArrayList<String>();
		// Registered accounts are read back through a fresh AppDatabase. The list view must then
		// be visible, with one row per stored account.
		for (Account account : new AppDatabase(app).getBankAccounts())
			registered.add(account.getAccountNumber());
		assertTrue(registered.toString(), registered.contains(ACCOUNT));
		assertEquals(View.VISIBLE, view(accounts, R.id.llAccountList).getVisibility());
		assertEquals(registered.size(), ((ListView) view(accounts, R.id.accountList)).getAdapter().getCount());

		// Cancel on the account step leaves the wizard: Main_Activity is started with
		// checkInternetAvailability set, and the wizard screen finishes.
		view(accounts, R.id.btnCancel).performClick();
		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(Main_Activity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("checkInternetAvailability", false));
		assertTrue(screen.isFinishing());
	}
}
