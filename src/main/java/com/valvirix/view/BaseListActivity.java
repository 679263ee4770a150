package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.com.isc.util.ActionBar;
import com.valvirix.ayandeh.R;

/**
 * A screen that lists one group of services. The subclass gives the title, the content layout
 * (holding the ActionBar "actionBar" and the ListView "main_service_list") and fills the list.
 */
public abstract class BaseListActivity extends BaseActivity {

	public abstract String getTitleText();

	public abstract int getLayoutResId();

	public abstract void setupServiceList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.setMenu(new String[]{getString(R.string.inbox)}, new int[]{R.drawable.message2},
				(RelativeLayout) actionBar.getParent());
		actionBar.setIntents(new Intent[]{new Intent(this, Inbox_Activity.class)});
		actionBar.setHeaderText(getTitleText());
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);

		setupServiceList();
	}
}
