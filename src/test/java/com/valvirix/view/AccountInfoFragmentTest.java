/*
 * Stores two accounts, shows AccountInfoFragment in FragmentHost, and checks its spinner and
 * initial selection. A second test recreates the host after showing a fragment built with true,
 * and checks that the PIN layout is still visible.
 */
package com.valvirix.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.com.isc.entity.Account;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoFragmentTest {

	@Test
	public void accountFragmentOffersTheStoredAccounts() {
		AppDatabase database = new AppDatabase(RuntimeEnvironment.getApplication());
		Account first = new Account();
		first.setAccountNumber("0101234567890");
		// Only the first account is marked default with "1"; the second is left unset.
		first.setDefault("1");
		database.saveBankAccount(first);
		Account second = new Account();
		second.setAccountNumber("0209876543210");
		database.saveBankAccount(second);

		AccountInfoFragment fragment = new AccountInfoFragment(false);
		FragmentHost host = FragmentHost.showing(fragment);

		assertEquals(2, ((android.widget.Spinner) host.findViewById(R.id.accountSpinner)).getCount());
		assertEquals("0101234567890", fragment.getSelectedAccount());
		assertEquals("", fragment.getPin());
	}

	@Test
	public void pinFieldStaysWhenTheScreenIsRecreated() {
		ActivityController<FragmentHost> host = Robolectric.buildActivity(FragmentHost.class).setup();
		host.get().showFragment(new AccountInfoFragment(true));
		// recreate() destroys and rebuilds the activity, so the fragment must be restored with its
		// PIN field showing.
		host.recreate();
		assertEquals(View.VISIBLE, host.get().findViewById(R.id.accountPinLayout).getVisibility());
	}
}
