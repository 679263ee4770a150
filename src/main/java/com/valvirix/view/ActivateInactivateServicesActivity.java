package com.valvirix.view;

import android.widget.ListView;

import com.com.isc.adapter.ActivateServicesAdapter;
import com.valvirix.ayandeh.R;

/**
 * Supplies the title, layout and service list adapter that BaseListActivity asks its subclasses
 * for.
 */
public class ActivateInactivateServicesActivity extends BaseListActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.activate_inactivate_services);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.help_activate_inactivate_services;
    }

    @Override
    public void setupServiceList() {
        ((ListView) findViewById(R.id.main_service_list))
                .setAdapter(new ActivateServicesAdapter(this));
    }
}
