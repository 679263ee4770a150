package com.valvirix.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

/** A bare screen with one container, in which the fragment tests show a fragment. */
public class FragmentHost extends android.a.a.a.h {
	static final int CONTAINER = 0x7e000001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(CONTAINER);
		setContentView(container);
	}

	/** Puts the fragment in the container and lets it settle. */
	void showFragment(android.a.a.a.d fragment) {
		android.a.a.a.l transaction = e().a();
		transaction.b(CONTAINER, fragment);
		transaction.a();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new host showing the fragment. */
	static FragmentHost showing(android.a.a.a.d fragment) {
		FragmentHost host = Robolectric.buildActivity(FragmentHost.class).setup().get();
		host.showFragment(fragment);
		return host;
	}
}
