/*
 * Supplies BaseListActivity with the invoice services help layout, its title string and an
 * InvoiceServiceAdapter for the main service list.
 */
package com.valvirix.view;

import android.widget.ListView;

import com.com.isc.adapter.InvoiceServiceAdapter;
import com.valvirix.ayandeh.R;

public class InvoiceServicesActivity extends BaseListActivity {

	@Override
	public int getLayoutResId() {
		return R.layout.help_invoice_services;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.invoice_services);
	}

	/**
	 * Attaches the adapter to the list found by id in that layout.
	 */
	@Override
	public void setupServiceList() {
		ListView invoiceServiceList = (ListView) findViewById(R.id.main_service_list);
		invoiceServiceList.setAdapter(new InvoiceServiceAdapter(this));
	}
}
