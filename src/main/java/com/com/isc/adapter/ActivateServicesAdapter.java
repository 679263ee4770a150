/*
 * Hands BaseMenuList the seven activate/inactivate entries from a freshly built MainMenu, shown as
 * four rows with the last right cell hidden.
 */
package com.com.isc.adapter;

import android.content.Context;

import com.com.isc.menu.MainMenu;
import com.com.isc.model.MenuItem2;

/** The activate/inactivate services menu. */
public class ActivateServicesAdapter extends BaseMenuList {

    public ActivateServicesAdapter(Context context) {
        super(context);
    }

    @Override
    protected MenuItem2[] loadMenuItems(Context context) {
        MainMenu menu = new MainMenu();
        menu.buildMenu2(context);
        return menu.getActivateServicesMenu();
    }
}
