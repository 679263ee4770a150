package com.valvirix.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.com.isc.entity.Account;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoFragmentTest {
	static final int CONTAINER = 0x7e000003;

	public static class Host extends android.a.a.a.h {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			container.setId(CONTAINER);
			setContentView(container);
		}
	}

	private static Host show(android.a.a.a.d fragment) {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		android.a.a.a.l transaction = host.e().a();
		transaction.b(CONTAINER, fragment);
		transaction.a();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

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
		Host host = show(fragment);

		assertEquals(2, ((android.widget.Spinner) host.findViewById(R.id.accountSpinner)).getCount());
		assertEquals("0101234567890", fragment.getSelectedAccount());
		assertEquals("", fragment.getPin());
	}
}
