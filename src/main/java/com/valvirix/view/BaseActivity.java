package com.valvirix.view;

import android.os.Bundle;

/**
 * Base of every screen: applies the stored theme and font size, and ends an open session after
 * two minutes without user activity (back to LoginActivity). Fragment screens reach their
 * fragment manager through e().
 */
public class BaseActivity extends android.a.a.a.h {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ScreenSupport.applyLook(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenSupport.expireIfIdle(this);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		ScreenSupport.recordInteraction(this);
	}
}
