/*
 * Tests the idle-session rule of BaseActivity and the hooks of BaseListActivity. Each case stores
 * one last-activity timestamp some milliseconds in the past and then builds a screen; building it
 * lets the base class decide whether to end the session. With a password set, a gap of 121 s
 * finishes the screen, clears the password and starts LoginActivity, while 60 s leaves it open.
 * The rule does not apply with no password or while the start-up wizard is active. User
 * interaction stores a fresh timestamp. The @After resets both static AppState flags.
 */
package com.valvirix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.com.isc.core.AppState;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * An empty subclass, so only the base class's own behaviour is exercised.
	 */
	public static class Screen extends BaseActivity {
	}

	/**
	 * Supplies the three hooks BaseListActivity calls while building itself: the title text, the
	 * layout, and filling the list.
	 */
	public static class Services extends BaseListActivity {
		@Override
		public String getTitleText() {
			return "Bills";
		}

		@Override
		public int getLayoutResId() {
			return R.layout.help_bill_services;
		}

		/**
		 * A two-item adapter gives the test a known row count of 2 to check.
		 */
		@Override
		public void setupServiceList() {
			((ListView) findViewById(R.id.main_service_list)).setAdapter(
					new ArrayAdapter<>(this, R.layout.spinner_item, new String[]{"a", "b"}));
		}
	}

	@After
	public void endSession() {
		AppState.setPassword(null);
		AppState.setStartupWizardActive(false);
	}

	/**
	 * Clears first so the freshly saved value is the only stored timeout; the timestamp is now
	 * minus millis.
	 */
	private static void lastActivityAgo(long millis) {
		AppDatabase database = new AppDatabase(RuntimeEnvironment.getApplication());
		database.clearTimeouts();
		database.saveTimeout(System.currentTimeMillis() - millis);
	}

	@Test
	public void idleSessionEndsAndGoesToLogin() {
		AppState.setPassword("1234");
		// 121000 ms is past the idle limit, while the 60000 ms used in the other cases is inside
		// it.
		lastActivityAgo(121000);

		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

		assertTrue(screen.isFinishing());
		assertNull(AppState.getPassword());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void screenStaysWhileActiveWithoutSessionOrInWizard() {
		AppState.setPassword("1234");
		lastActivityAgo(60000);
		assertFalse(Robolectric.buildActivity(Screen.class).setup().get().isFinishing());

		// With no password there is no session to end, so even 600000 ms of idle time keeps the
		// screen.
		AppState.setPassword(null);
		lastActivityAgo(600000);
		assertFalse(Robolectric.buildActivity(Screen.class).setup().get().isFinishing());

		AppState.setPassword("1234");
		// While the wizard is active the check is skipped, and the password is left untouched.
		AppState.setStartupWizardActive(true);
		assertFalse(Robolectric.buildActivity(Screen.class).setup().get().isFinishing());
		assertEquals("1234", AppState.getPassword());
	}

	@Test
	public void interactionRestartsTheIdleTime() {
		AppState.setPassword("1234");
		lastActivityAgo(60000);
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();

		// onUserInteraction stores the current time as the timeout; the check below allows 5000 ms
		// of slack.
		controller.get().onUserInteraction();
		long now = System.currentTimeMillis();
		// two minutes later, counted from the interaction, the session is still open
		assertTrue(now - new AppDatabase(controller.get()).getTimeout() < 5000);
		// Resuming re-runs the idle check against the fresh timestamp, so the screen must stay
		// open.
		controller.pause().resume();
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void serviceListScreenShowsItsTitleAndList() {
		Services screen = Robolectric.buildActivity(Services.class).setup().get();
		assertEquals("Bills", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
		assertEquals(2, ((ListView) screen.findViewById(R.id.main_service_list)).getAdapter().getCount());
	}
}
