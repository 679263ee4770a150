package com.valvirix.view;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * BaseActivity for list screens: the same look and session rule on a ListActivity, whose layout
 * holds a ListView with the id android:id/list.
 */
public class BaseActivity2 extends ListActivity {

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
