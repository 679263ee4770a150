package com.valvirix.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.valvirix.ayandeh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardInfoFragmentTest {
	static final int CONTAINER = 0x7e000002;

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
	public void cardNumberIsGroupedAsTypedAndPin2OnlyWhenAsked() {
		CardInfoFragment withPin = new CardInfoFragment(true);
		Host host = show(withPin);
		EditText card = (EditText) host.findViewById(R.id.cardNumber);
		card.setText("6037991234567890");
		((EditText) host.findViewById(R.id.pin2)).setText("12345");
		assertEquals("6037-9912-3456-7890", withPin.getCardNumber());
		assertEquals("12345", withPin.getPin2());

		card.setText("60379912");
		assertEquals("6037-9912", withPin.getCardNumber());

		CardInfoFragment withoutPin = new CardInfoFragment(false, true, true);
		show(withoutPin);
		assertEquals("", withoutPin.getPin2());
	}
}
