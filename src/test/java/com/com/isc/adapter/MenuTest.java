/*
 * Drives the menu screens under Robolectric. tapAll clicks each target-bearing cell of a screen's
 * menu adapter and records the activity each click starts. cellLabelled finds a cell by its
 * displayed label. The tests use these helpers to check four things: the main menu reaches every
 * section in GROUPS and the inbox; the version cell shows a newer release reported over the SMS
 * link; a saved card-bill step is resumed; and a section title fits without clipping.
 */
package com.com.isc.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.com.isc.core.AppState;
import com.com.isc.model.MenuItem2;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;
import com.valvirix.view.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.bank.BankRig;
import standin.bank.ShadowBankSmsManager;

/** Every menu row opens its screen; a stored first step is resumed from its menu row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class MenuTest {

	/**
	 * Section screens that the main menu must open, each of which must in turn open at least one
	 * screen.
	 */
	private static final List<Class<? extends Activity>> GROUPS = Arrays.asList(
			MoneyTransferServicesActivity.class, BillServicesActivity.class, SimCreditServicesActivity.class,
			InstallmentPaymentServicesActivity.class, InvoiceServicesActivity.class,
			ReceivingInformationServicesActivity.class, ActivateInactivateServicesActivity.class,
			Account_Service_Main.class, Card_Services.class, Cheque_Service_Main.class, OtherServiceMain.class);

	@Before
	public void freshDatabase() {
		// AppDatabase.getInstance keeps the database of an earlier test otherwise
		ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
	}

	/**
	 * A screen carries its menu under either main_service_list or list, and the first one found is
	 * used.
	 */
	private static ListView menuList(Activity screen) {
		View list = screen.findViewById(R.id.main_service_list);
		return (ListView) (list != null ? list : screen.findViewById(R.id.list));
	}

	/** Taps every screen entry of the screen's menu; returns the classes of the screens opened. */
	private static Set<String> tapAll(Activity screen) {
		ListView list = menuList(screen);
		BaseMenuList adapter = (BaseMenuList) list.getAdapter();
		Set<String> opened = new HashSet<String>();
		// Each adapter row shows two menu items, in cell and cell1, so item row*2+i sits in cell
		// i. With five items, the third row holds only item 4, and the bound on menuItems.length
		// stops there.
		for (int row = 0; row < adapter.getCount(); row++) {
			View view = adapter.getView(row, null, list);
			int[] cells = {R.id.cell, R.id.cell1};
			for (int i = 0; i < 2 && row * 2 + i < adapter.menuItems.length; i++) {
				MenuItem2 item = adapter.menuItems[row * 2 + i];
				// Items without a target open no screen, so they are skipped rather than clicked.
				if (item.getTarget() == null)
					continue;
				view.findViewById(cells[i]).performClick();
				Intent started = shadowOf(screen).getNextStartedActivity();
				assertEquals(item.getTarget().getName(), started.getComponent().getClassName());
				if (item.getExtras() != null)
					assertTrue(started.getExtras().keySet().containsAll(item.getExtras().keySet()));
				opened.add(started.getComponent().getClassName());
			}
		}
		return opened;
	}

	@Test
	public void eachMenuRowOpensItsScreen() {
		// Collects every screen the main menu opens, which must include each group and the inbox.
		Set<String> fromMain = tapAll(Robolectric.buildActivity(Main_Activity.class).setup().get());
		for (Class<? extends Activity> group : GROUPS) {
			assertTrue(group.getName(), fromMain.contains(group.getName()));
			Set<String> opened = tapAll(Robolectric.buildActivity(group).setup().get());
			// Every section screen must open at least one screen of its own.
			assertTrue(group.getName(), !opened.isEmpty());
		}
		assertTrue(fromMain.contains(Inbox_Activity.class.getName()));
	}

	private static View cellLabelled(Activity screen, int label) {
		ListView list = menuList(screen);
		String text = screen.getString(label);
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			View view = list.getAdapter().getView(row, null, list);
			// Both text views of each row are compared against the label. The method returns null
			// when no cell shows it.
			if (text.equals(((TextView) view.findViewById(R.id.textView)).getText().toString()))
				return view.findViewById(R.id.cell);
			if (text.equals(((TextView) view.findViewById(R.id.textView1)).getText().toString()))
				return view.findViewById(R.id.cell1);
		}
		return null;
	}

	@Test
	public void theVersionRowShowsTheNewerReleaseTheBankAnnounces() throws Exception {
		AppState.setPassword("Kite4Mon9x");
		BankRig rig = new BankRig();
		// The version request goes out over the rig's SMS link, and the reply is what fills the
		// banner.
		rig.smsLink();
		try {
			Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
			cellLabelled(main, R.string.versionInfo).performClick();
			// Runs the queued reply handling so the alert layout is updated before it is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, main.findViewById(R.id.alertLayout).getVisibility());
			String banner = ((TextView) main.findViewById(R.id.message)).getText().toString();
			// the stand-in bank's release is newer than the installed 4.10
			assertTrue(banner, banner.contains("4.11"));
		} finally {
			AppState.setPassword(null);
			// Runs even when an assertion fails, so no later test inherits the password or a
			// running rig.
			rig.stop();
		}
	}

	@Test
	public void aStoredFirstStepIsResumedFromItsMenuRow() {
		Activity cards = Robolectric.buildActivity(Card_Services.class).setup().get();
		View billRow = cellLabelled(cards, R.string.billPaymentViaCard);
		assertNotNull(billRow);

		AppDatabase db = new AppDatabase(cards);
		// With a card bill saved, the row resumes at step 2. Its array fields reach the extras:
		// index 0 as amount, index 2 as billId and index 4 as cardNo.
		db.saveCardBill(new String[]{"125000", "2", "1234567890123", "9876543210", "6362141234567890"});
		billRow.performClick();
		Intent resumed = shadowOf(cards).getNextStartedActivity();
		assertEquals(Card_Bill_Payment_Step2.class.getName(), resumed.getComponent().getClassName());
		assertEquals("6362141234567890", resumed.getStringExtra("cardNo"));
		assertEquals("125000", resumed.getStringExtra("amount"));
		assertEquals("1234567890123", resumed.getStringExtra("billId"));

		// Once the saved bill is deleted, the same row starts again from the first step.
		db.deleteCardBill();
		billRow.performClick();
		assertEquals(Card_Bill_Payment.class.getName(),
				shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w480dp-h800dp")
	public void aSectionScreenShowsItsWholeTitleBesideTheBackButton() {
		Activity section = Robolectric.buildActivity(MoneyTransferServicesActivity.class).setup().get();
		assertEquals(View.VISIBLE, section.findViewById(R.id.imageView3).getVisibility());
		TextView title = (TextView) section.findViewById(R.id.textView1);
		assertEquals(section.getString(R.string.money_transfer_services), title.getText().toString());
		// A zero scroll, a line inside the range 0 to the width, and no ellipsis together mean the
		// whole title is drawn unclipped.
		assertEquals(0, title.getScrollX());
		assertTrue(title.getLayout().getLineLeft(0) >= 0);
		assertTrue(title.getLayout().getLineRight(0) <= title.getWidth());
		assertEquals(0, title.getLayout().getEllipsisCount(0));
	}
}
