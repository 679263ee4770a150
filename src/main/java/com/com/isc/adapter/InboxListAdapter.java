/*
 * Supplies BaseMenuList with MainMenu's SIM credit menu items. While unread messages exist, it
 * swaps the inbox icon for its unread variant.
 */
package com.com.isc.adapter;

import android.content.Context;

import com.com.isc.menu.MainMenu;
import com.com.isc.model.MenuItem2;
import com.com.isc.util.NetworkUtils;
import com.valvirix.ayandeh.R;

public class InboxListAdapter extends BaseMenuList {

    private Context context;

    public InboxListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void updateIcon(int position) {
        // Only an item whose icon is app_inbox_selector changes. Its item is read at index
        // position * 2, so row 1 checks menuItems[2].
        if (NetworkUtils.hasUnreadMessages(context))
            if (menuItems[position * 2].getIconResId() == R.drawable.app_inbox_selector) {
                iconView.setImageResource(R.drawable.app_inbox_unread_selector);
            }
    }

    @Override
    protected MenuItem2[] loadMenuItems(Context context) {

        MainMenu menu = new MainMenu();
        // buildMenu2 has to run before getSimCreditMenu is read.
        menu.buildMenu2(context);

        return menu.getSimCreditMenu();
    }
}
