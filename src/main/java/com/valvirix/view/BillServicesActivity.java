/*
 * Supplies the title, the layout id and a ListView adapter (BillServicesAdapter) through the hooks
 * BaseListActivity overrides, so the base class builds the bill services screen from them.
 */
package com.valvirix.view;

import android.widget.ListView;

import com.com.isc.adapter.BillServicesAdapter;
import com.valvirix.ayandeh.R;

public class BillServicesActivity extends BaseListActivity {
	@Override
	public String getTitleText() {
		return getString(R.string.bill_services);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.help_bill_services;
	}

	@Override
	public void setupServiceList() {
		ListView serviceList = (ListView) findViewById(R.id.main_service_list);
		serviceList.setAdapter(new BillServicesAdapter(this));
	}
}
