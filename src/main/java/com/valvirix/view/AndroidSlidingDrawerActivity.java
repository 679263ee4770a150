/*
 * Shows one sliding drawer, inflated from its layout resource, inside a full-screen vertical
 * LinearLayout built in code.
 */
package com.valvirix.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.valvirix.ayandeh.R;

public class AndroidSlidingDrawerActivity extends Activity  {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout main = new LinearLayout(this);
		main.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		main.setOrientation(LinearLayout.VERTICAL);
		
		// Passing main as the parent with attachToRoot false gives the drawer LinearLayout params,
		// and addView then attaches it.
		SlidingDrawer slide = (SlidingDrawer) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.horizontalslidingdrawer, main, false);
		
		
		main.addView(slide);
		setContentView(main);
	}

}
