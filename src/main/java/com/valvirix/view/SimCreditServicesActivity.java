package com.valvirix.view;

import android.widget.ListView;

import com.com.isc.adapter.InboxListAdapter;
import com.valvirix.ayandeh.R;

/**
 * Help-style screen listing the SIM credit services. Title, layout and list come from the
 * BaseListActivity hooks.
 */
public class SimCreditServicesActivity extends BaseListActivity {

	@Override
	public String getTitleText() {
		return getString(R.string.sim_credit_services);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.help_sim_credit_services;
	}

	@Override
	public void setupServiceList() {
		ListView listview = (ListView) findViewById(R.id.main_service_list);
		listview.setAdapter(new InboxListAdapter(this));
	}

}
