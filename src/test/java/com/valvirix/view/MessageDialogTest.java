/*
 * Checks MessageDialog's button handling on plain Robolectric activities: which buttons run the
 * confirm listener, which dismiss the dialog, and which finish the host. Commands set with
 * setCommand change what OK and Cancel do. With "pg1", OK resumes a stored card bill and Cancel
 * drops it. With "Save_Frequently_Used_Number", OK opens AddFrequentlyUsedNumberActivity with the
 * host intent's FIELD_TO_SAVE extras.
 */
package com.valvirix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

	private static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static Activity host(Intent intent) {
		return Robolectric.buildActivity(Activity.class, intent).setup().get();
	}

	private static void click(MessageDialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		// Idling runs any work the click posted before the asserts read the dialog or the started
		// intent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void confirmRunsTheListenerOnOkOnly() {
		final int[] runs = {0};
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runs[0]++;
			}
		};
		Activity activity = host();

		// Cancel must not run the listener, even though one is set.
		MessageDialog cancelled = new MessageDialog(activity, "t", "m");
		cancelled.setOnConfirmListener(listener);
		cancelled.show();
		click(cancelled, R.id.CancelBtn);
		assertEquals(0, runs[0]);
		assertFalse(cancelled.isShowing());

		MessageDialog confirmed = new MessageDialog(activity, "t", "m");
		confirmed.setOnConfirmListener(listener);
		confirmed.show();
		click(confirmed, R.id.OKBtn);
		assertEquals(1, runs[0]);
		assertFalse(confirmed.isShowing());
		// Confirming closes the dialog but leaves the host running.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noticeClosesAndExitDialogFinishesOnOkOrBack() {
		Activity activity = host();
		MessageDialog notice = new MessageDialog(activity, "t", "m");
		// prepare() gives a one-button notice: Cancel is hidden, and OK only closes the dialog.
		notice.prepare();
		notice.show();
		assertEquals(View.GONE, notice.findViewById(R.id.CancelBtn).getVisibility());
		click(notice, R.id.OKBtn);
		assertFalse(notice.isShowing());
		assertFalse(activity.isFinishing());

		MessageDialog exit = new MessageDialog(activity, "t", "m");
		// prepareWithExit ties the dialog to this activity, so OK finishes it.
		exit.prepareWithExit(activity);
		exit.show();
		click(exit, R.id.OKBtn);
		assertTrue(activity.isFinishing());

		Activity other = host();
		MessageDialog backed = new MessageDialog(other, "t", "m");
		backed.prepareWithExit(other);
		backed.show();
		// cancel() is what the back key does; with prepareWithExit it must also finish the host.
		backed.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}

	@Test
	public void stepOneResultResumesTheStoredStepOnOk() {
		AppDatabase database = new AppDatabase(host());
		// The saved card bill is the stored first step that pg1 resumes; the fifth field is the
		// value the second screen receives as cardNo.
		database.saveCardBill(new String[]{"120000", "1", "1234567890", "12000", "6037991234567890"});
		Activity activity = host();

		MessageDialog dialog = new MessageDialog(activity, "t", "m", true, true, true);
		dialog.setCommand(activity, "pg1");
		dialog.show();
		click(dialog, R.id.OKBtn);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Card_Bill_Payment_Step2.class.getName(), next.getComponent().getClassName());
		assertEquals("6037991234567890", next.getStringExtra("cardNo"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stepOneResultIsDroppedOnCancel() {
		AppDatabase database = new AppDatabase(host());
		database.saveCardBill(new String[]{"120000", "1", "1234567890", "12000", "6037991234567890"});
		Activity activity = host();

		MessageDialog dialog = new MessageDialog(activity, "t", "m", false, true, false);
		dialog.setCommand(activity, "pg1");
		dialog.show();
		click(dialog, R.id.CancelBtn);

		// Cancel deletes the stored card bill, starts nothing, and still finishes the host.
		assertFalse(database.hasCardBill());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saveNumberResultOpensTheNewPayeeScreen() {
		Intent result = new Intent()
				.putExtra("FIELD_TO_SAVE", "6037991234567890")
				.putExtra("FIELD_TO_SAVE_NAME", "Ali")
				.putExtra("FIELD_TO_SAVE_TYPE", "CARD");
		// The host's own intent carries the FIELD_TO_SAVE extras, which the command copies into
		// number, name and numberType.
		Activity activity = host(result);

		MessageDialog dialog = new MessageDialog(activity, "t", "m", true, true, false);
		dialog.setCommand(activity, "Save_Frequently_Used_Number");
		dialog.show();
		click(dialog, R.id.OKBtn);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddFrequentlyUsedNumberActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("6037991234567890", next.getStringExtra("number"));
		assertEquals("Ali", next.getStringExtra("name"));
		assertEquals("CARD", next.getStringExtra("numberType"));
		// isNew arrives as the string "true", not as a boolean extra.
		assertEquals("true", next.getStringExtra("isNew"));
		assertTrue(activity.isFinishing());
	}
}
