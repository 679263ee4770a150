package com.valvirix.view;

import static org.junit.Assert.assertEquals;

import com.com.isc.entity.Account;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoFragmentTest {

	@Test
	public void accountFragmentOffersTheStoredAccounts() {
		AppDatabase database = new AppDatabase(RuntimeEnvironment.getApplication());
		Account first = new Account();
		first.setAccountNumber("0101234567890");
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
}
