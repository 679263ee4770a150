/*
 * Exercises the single-letter fragment API through a FragmentHost subclass whose manager is
 * obtained in a field initialiser. A Page is committed into FragmentHost.CONTAINER. A second
 * transaction, which also names a page that was never added, then leaves only the new page there.
 * Page records when its e and n overrides run and shows its label as a TextView, so the flags and
 * the container's child tell which page is present.
 */
package com.valvirix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportFragmentAdapterTest {
	static final int CONTAINER = FragmentHost.CONTAINER;

	public static class Host extends FragmentHost {
		// as the screens do: made in a field initialiser, before onCreate
		android.a.a.a.g fragmentManager = e();
	}

	public static class Page extends android.a.a.a.d {
		/**
		 * label is the text that a() puts in the page's view; the two flags are set by the e and n
		 * overrides.
		 */
		String label;
		boolean activityCreated, destroyed;

		@Override
		public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView view = new TextView(c());
			view.setText(label);
			return view;
		}

		@Override
		public void e(Bundle savedInstanceState) {
			super.e(savedInstanceState);
			activityCreated = true;
		}

		@Override
		public void n() {
			super.m();
			destroyed = true;
		}
	}

	static Page page(String label) {
		Page page = new Page();
		page.label = label;
		return page;
	}

	@Test
	public void fragmentIsShownThenSwitchedThroughTheAdapters() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ViewGroup container = (ViewGroup) host.findViewById(CONTAINER);

		Page card = page("card");
		android.a.a.a.l transaction = host.fragmentManager.a();
		transaction.b(CONTAINER, card);
		transaction.a();
		shadowOf(Looper.getMainLooper()).idle();

		// After the first commit and a looper drain, the page's e override has run, c() is the
		// host, and the container's first child shows card.
		assertTrue(card.activityCreated);
		assertSame(host, card.c());
		assertEquals("card", ((TextView) container.getChildAt(0)).getText().toString());

		// a never-added fragment is removed harmlessly, as AcceptRequestMoneyTransferActivity does
		Page account = page("account");
		transaction = host.fragmentManager.a();
		transaction.a(page("never added"));
		transaction.b(CONTAINER, account);
		transaction.a();
		shadowOf(Looper.getMainLooper()).idle();

		// The second commit leaves card destroyed and no longer added, with account's view as the
		// container's only child.
		assertTrue(card.destroyed);
		assertFalse(card.isAdded());
		assertEquals(1, container.getChildCount());
		assertEquals("account", ((TextView) container.getChildAt(0)).getText().toString());
	}
}
