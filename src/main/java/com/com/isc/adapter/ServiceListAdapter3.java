/*
 * Returns the seven receiving information entries of a newly built MainMenu, which BaseMenuList
 * shows as four rows; four of the entries send requests directly.
 */
package com.com.isc.adapter;

import android.content.Context;

import com.com.isc.menu.MainMenu;
import com.com.isc.model.MenuItem2;

/** The receiving information services menu. */
public class ServiceListAdapter3 extends BaseMenuList {

    public ServiceListAdapter3(Context context) {
        super(context);
    }

    @Override
    protected MenuItem2[] loadMenuItems(Context context) {
        MainMenu menu = new MainMenu();
        menu.buildMenu2(context);
        return menu.getReceivingInformationMenu();
    }
}
