/*
 * Checks where the buttons of SaveNumberDialog and ResponseDialog lead, each dialog shown over a
 * bare Robolectric activity. The SMS button starts a contact pick for a result and leaves both the
 * dialog and the activity open. OK finishes the activity only when the number is marked saved, and
 * otherwise just dismisses the dialog.
 */
package com.valvirix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.valvirix.ayandeh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SmsDialogsTest {

	private static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Clicks a dialog button and drains the main looper. For CancelBtn it first asserts that the
	 * button reads send_by_sms, because in these dialogs that button carries the SMS action.
	 */
	private static void click(MessageDialog dialog, int buttonId) {
		if (buttonId == R.id.CancelBtn)
			assertEquals(dialog.getContext().getString(R.string.send_by_sms),
					((TextView) dialog.findViewById(buttonId)).getText().toString());
		dialog.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Records a dismissal in the caller's one-element array: the anonymous listener cannot
	 * reassign a captured local, but it can write into the array.
	 */
	private static DialogInterface.OnDismissListener flag(final boolean[] dismissed) {
		return new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dismissed[0] = true;
			}
		};
	}

	@Test
	public void resultSmsButtonPicksAContactWithoutClosingTheResult() {
		Activity activity = host();
		boolean[] dismissed = {false};
		SaveNumberDialog dialog = new SaveNumberDialog(activity, "t", "m", "body");
		dialog.setOnDismissListener(flag(dismissed));
		dialog.setSaved(activity, false);
		dialog.show();
		click(dialog, R.id.CancelBtn);

		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		// The pick must use request code 1, and the result dialog must stay up with its activity
		// still running.
		assertEquals(1, pick.requestCode);
		assertFalse(dismissed[0]);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void resultOkFinishesOnlyWhenTheNumberIsSaved() {
		Activity saved = host();
		SaveNumberDialog dialog = new SaveNumberDialog(saved, "t", "m", "body");
		// When the number is marked saved, OK is expected to finish the host activity; the second
		// half shows that when it is unsaved, OK only dismisses the dialog.
		dialog.setSaved(saved, true);
		dialog.show();
		click(dialog, R.id.OKBtn);
		assertTrue(saved.isFinishing());

		Activity unsaved = host();
		boolean[] dismissed = {false};
		SaveNumberDialog offer = new SaveNumberDialog(unsaved, "t", "m", "body");
		offer.setOnDismissListener(flag(dismissed));
		offer.setSaved(unsaved, false);
		offer.show();
		click(offer, R.id.OKBtn);
		assertTrue(dismissed[0]);
		assertFalse(unsaved.isFinishing());
	}

	@Test
	public void inboxReceiptSmsButtonPicksAPhoneRow() {
		Activity activity = host();
		ResponseDialog dialog = new ResponseDialog(activity, "t", "m", "sms");
		// The activity is given to the dialog through attachActivity before it is shown. Its SMS
		// button is expected to pick from phone rows rather than from contacts.
		dialog.attachActivity(activity);
		dialog.show();
		click(dialog, R.id.CancelBtn);

		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.getData());
	}
}
