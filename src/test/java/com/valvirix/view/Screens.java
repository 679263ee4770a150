package com.valvirix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.com.isc.data.AccountUtils;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.bank.ShadowBankSmsManager;

/** Test helpers the screen tests share: opening a screen, typing, clicking, reading the outcome. */
final class Screens {

	private Screens() {
	}

	/** AppDatabase keeps one instance per process; each test has its own application. */
	static void freshDatabase() {
		ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
	}

	/** The stand-in bank customer's two accounts, registered on the phone. */
	static void storeAccounts() {
		AccountUtils.saveAccounts(RuntimeEnvironment.getApplication(),
				AccountNumbers.parseAccountEntries("02012345670017" + "02012345670023", 0));
	}

	static AppDatabase db() {
		return AppDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen an intent of the app's (a stored step, a started screen) names; asserts it does. */
	static <T extends Activity> T openGiven(Class<T> screen, Intent intent, String missing) {
		assertNotNull(missing, intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** Taps the menu cell with this label (two cells a row). */
	static void pickMenuEntry(ListView entries, String label) {
		ListAdapter rows = entries.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, entries);
			int[][] cells = { { R.id.cell, R.id.textView }, { R.id.cell1, R.id.textView1 } };
			for (int[] cell : cells) {
				if (label.equals(((TextView) row.findViewById(cell[1])).getText().toString())) {
					row.findViewById(cell[0]).performClick();
					idle();
					return;
				}
			}
		}
		throw new AssertionError("no menu entry " + label);
	}

	/** The screen the app opened after the bank's answer arrived. */
	static Intent answer(Class<?> expected) {
		idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was opened", started);
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}

	/** The bank's answer is shown as a success; returns its text. */
	static String succeeded() {
		Intent result = answer(ResponseResult.class);
		String text = result.getStringArrayExtra("message")[1];
		assertTrue(text, result.getBooleanExtra("response_status", false));
		return text;
	}

	/** The last dialog shown carries this message; it is dismissed. */
	static void assertMessage(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
		assertEquals(message, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.dismiss();
	}

	/** The last dialog shown carries this message, and nothing was sent. */
	static void assertRefused(Activity screen, int message) {
		assertMessage(screen.getString(message));
		assertTrue(ShadowBankSmsManager.sent.isEmpty());
	}
}
