/*
 * Supplies the six card entries of a fresh MainMenu, all of them screens, which fill three rows of
 * BaseMenuList exactly.
 */
package com.com.isc.adapter;

import android.content.Context;

import com.com.isc.menu.MainMenu;
import com.com.isc.model.MenuItem2;

/** The card services menu. */
public class ServicesAdapter extends BaseMenuList {

    public ServicesAdapter(Context context) {
        super(context);
    }

    @Override
    protected MenuItem2[] loadMenuItems(Context context) {
        MainMenu menu = new MainMenu();
        menu.buildMenu2(context);
        return menu.getCardMenu();
    }
}
