/*
 * Lists the money-transfer services under its own title, with MoneyTransferServicesAdapter
 * supplying the rows; it fills in BaseListActivity's title, layout and list setup.
 */
package com.valvirix.view;

import android.widget.ListView;

import com.com.isc.adapter.MoneyTransferServicesAdapter;
import com.valvirix.ayandeh.R;

public class MoneyTransferServicesActivity extends BaseListActivity {
	
	@Override
	public String getTitleText() {
		return getString(R.string.money_transfer_services);
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.help_money_transfer_services;
	}
	
	@Override
	public void setupServiceList() {
		ListView listView = (ListView) findViewById(R.id.main_service_list);
	    listView.setAdapter(new MoneyTransferServicesAdapter(this));
	}
}
