/*
 * Checks that PayeeCardAdapter deletes a payee only when the delete dialog is confirmed. Cancel
 * leaves both stored card payees in place. OK removes the first row from the adapter and from
 * AppDatabase.
 */
package com.com.isc.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import com.com.isc.model.Payee;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayeeAdapterTest {

	@Before
	public void freshStore() throws Exception {
		// AppDatabase keeps one instance per process; each test has its own application.
		Field instance = AppDatabase.class.getDeclaredField("instance");
		// The private static field is cleared through reflection, and setAccessible is what lets
		// the test write it.
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void payeeIsDeletedOnlyAfterConfirmation() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppDatabase database = AppDatabase.getInstance(activity);
		// Both payees are of type CARD and both are counted by the card adapter, giving 2.
		database.savePayee(new Payee("6037991111111111", Payee.PayeeType.CARD.name(), "Ali", 0));
		database.savePayee(new Payee("6037992222222222", Payee.PayeeType.CARD.name(), "Reza", 0));
		PayeeCardAdapter adapter = new PayeeCardAdapter(activity);
		assertEquals(2, adapter.getCount());

		View row = adapter.getView(0, null, new FrameLayout(activity));
		// The number is captured before deleting so the database can be checked for it afterwards.
		String number = ((Payee) adapter.getItem(0)).getNumber();
		row.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.CancelBtn).performClick();
		// Runs the work queued by the dialog tap so the count reflects any change.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, adapter.getCount());

		row.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.OKBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, adapter.getCount());
		// The deleted number no longer resolves, so the row went from the store and not just from
		// the list.
		assertEquals(null, database.getPayeeByNumber(number));
	}
}
