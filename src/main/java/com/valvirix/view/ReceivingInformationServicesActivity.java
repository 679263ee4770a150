/*
 * Fills in the BaseListActivity hooks to give a titled screen whose service list is backed by
 * ServiceListAdapter3.
 */
package com.valvirix.view;

import android.widget.ListView;

import com.com.isc.adapter.ServiceListAdapter3;
import com.valvirix.ayandeh.R;

public class ReceivingInformationServicesActivity extends BaseListActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.receiving_information_services);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.help_receiving_information_services;
    }

    @Override
    public void setupServiceList() {
        // The list must exist in the layout returned by getLayoutResId.
        ListView serviceList = (ListView) findViewById(R.id.main_service_list);
        ServiceListAdapter3 adapter = new ServiceListAdapter3(this);
        serviceList.setAdapter(adapter);
    }


}
