package com.valvirix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.com.isc.entity.Account;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServiceSelectorFragmentTest {
	static final int CONTAINER = 0x7e000004;

	public static class Host extends android.a.a.a.h implements FragmentSwitchListener {
		int cards, accounts;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			container.setId(CONTAINER);
			setContentView(container);
		}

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
	public void freshStore() throws Exception {
		// AppDatabase keeps one instance per process; each test has its own application.
		Field instance = AppDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static ServiceSelectorFragment show(Host host) {
		ServiceSelectorFragment selector = new ServiceSelectorFragment(host);
		android.a.a.a.l transaction = host.e().a();
		transaction.b(CONTAINER, selector);
		transaction.a();
		shadowOf(Looper.getMainLooper()).idle();
		return selector;
	}

	@Test
	public void accountIsRefusedUntilOneIsRegistered() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ServiceSelectorFragment selector = show(host);
		assertTrue(host.cards > 0);

		host.findViewById(R.id.account_service).performClick();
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
