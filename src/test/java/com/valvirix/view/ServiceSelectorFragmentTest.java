/*
 * Drives ServiceSelectorFragment inside a Robolectric host activity that counts the card and
 * account callbacks it receives. The account service is refused, with a dialog and the card kept
 * selected, until an account is stored in AppDatabase; after that it is accepted and the card
 * selection is cleared.
 */
package com.valvirix.view;

import static com.valvirix.view.Screens.freshDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.com.isc.entity.Account;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServiceSelectorFragmentTest {
	public static class Host extends FragmentHost implements FragmentSwitchListener {
		/**
		 * The fragment raises these counters through FragmentSwitchListener; the test reads them
		 * to see which service the selector announced.
		 */
		int cards, accounts;

		@Override
		public void onCardServiceSelected() {
			cards++;
		}

		@Override
		public void onAccountServiceSelected() {
			accounts++;
		}
	}

	@Before
	public void freshStore() {
		// Resets the AppDatabase singleton so an account stored by an earlier test cannot make the
		// account service available here.
		freshDatabase();
	}

	private static ServiceSelectorFragment show(Host host) {
		ServiceSelectorFragment selector = new ServiceSelectorFragment(host);
		host.showFragment(selector);
		return selector;
	}

	@Test
	public void accountIsRefusedUntilOneIsRegistered() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ServiceSelectorFragment selector = show(host);
		// Showing the selector already announces the card service, so cards is above zero before
		// any click.
		assertTrue(host.cards > 0);

		host.findViewById(R.id.account_service).performClick();
		// Runs the work the click queued on the main looper, so the refusal dialog exists before
		// it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, host.accounts);
		assertTrue(selector.isCardSelected());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Account account = new Account();
		account.setAccountNumber("0101234567890");
		new AppDatabase(host).saveBankAccount(account);
		host.findViewById(R.id.card_service).performClick();
		host.findViewById(R.id.account_service).performClick();
		assertTrue(host.accounts > 0);
		assertFalse(selector.isCardSelected());
	}
}
