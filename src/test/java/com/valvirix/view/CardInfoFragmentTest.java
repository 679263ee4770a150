/*
 * Checks CardInfoFragment under Robolectric inside a FragmentHost. The card number is read back
 * with a dash between groups of four digits. The second PIN comes back only from a fragment built
 * to ask for it, and its layout is still visible after the hosting activity is recreated.
 */
package com.valvirix.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.valvirix.ayandeh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CardInfoFragmentTest {

	@Test
	public void cardNumberIsGroupedAsTypedAndPin2OnlyWhenAsked() {
		CardInfoFragment withPin = new CardInfoFragment(true);
		FragmentHost host = FragmentHost.showing(withPin);
		EditText card = (EditText) host.findViewById(R.id.cardNumber);
		card.setText("6037991234567890");
		((EditText) host.findViewById(R.id.pin2)).setText("12345");
		assertEquals("6037-9912-3456-7890", withPin.getCardNumber());
		assertEquals("12345", withPin.getPin2());

		// Retyping replaces the text, and getCardNumber groups whatever digits are there now:
		// eight digits give 6037-9912, with no trailing dash.
		card.setText("60379912");
		assertEquals("6037-9912", withPin.getCardNumber());

		// Built with false first, the fragment gives an empty string from getPin2 even though
		// nothing was typed.
		CardInfoFragment withoutPin = new CardInfoFragment(false, true, true);
		FragmentHost.showing(withoutPin);
		assertEquals("", withoutPin.getPin2());
	}

	@Test
	public void pin2FieldStaysWhenTheScreenIsRecreated() {
		ActivityController<FragmentHost> host = Robolectric.buildActivity(FragmentHost.class).setup();
		host.get().showFragment(new CardInfoFragment(true));
		// recreate rebuilds the activity, so host.get() after it returns the new instance, and the
		// visibility is read from that instance's views.
		host.recreate();
		assertEquals(View.VISIBLE, host.get().findViewById(R.id.pin2Layout).getVisibility());
	}
}
