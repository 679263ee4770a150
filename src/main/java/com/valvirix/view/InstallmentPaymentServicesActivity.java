/*
 * Supplies BaseListActivity with the installment services help layout, its title string and an
 * InstallmentServiceAdapter for the main service list.
 */
package com.valvirix.view;

import android.widget.ListView;

import com.com.isc.adapter.InstallmentServiceAdapter;
import com.valvirix.ayandeh.R;

public class InstallmentPaymentServicesActivity extends BaseListActivity {

	@Override
	public int getLayoutResId() {
		return R.layout.help_installment_payment_services;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.installment_payment_services);
	}

	/**
	 * Attaches the adapter to the list found by id in the layout returned above.
	 */
	@Override
	public void setupServiceList() {
		ListView installmentPaymentServiceList = (ListView) findViewById(R.id.main_service_list);
		installmentPaymentServiceList.setAdapter(new InstallmentServiceAdapter(this));
	}
}
