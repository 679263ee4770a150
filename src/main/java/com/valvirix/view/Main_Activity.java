/*
 * Shows the main menu list and an inbox entry in the action bar. The list adapter rebuilds
 * MainMenu's main section and swaps the inbox icon for its unread form whenever NetworkUtils
 * reports unread messages; onResume redraws the rows so that check runs again. When login passes
 * checkInternetAvailability, a connection type of 2 with no connected network offers switching the
 * type to 1.
 */
package com.valvirix.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.com.isc.adapter.BaseMenuList;
import com.com.isc.menu.AppConfig;
import com.com.isc.menu.MainMenu;
import com.com.isc.model.MenuItem2;
import com.com.isc.util.ActionBar;
import com.com.isc.util.NetworkUtils;
import com.valvirix.ayandeh.R;

/**
 * The main menu: the service groups, the inbox (its icon marks unread messages) and the version
 * request, whose answer shows the update banner here.
 */
public class Main_Activity extends BaseActivity {

	private ListView menuList;

	/** The main section of MainMenu; the inbox icon shows unread messages. */
	static class MainMenuList extends BaseMenuList {
		/**
		 * Kept for updateIcon's unread check.
		 */
		private Context context;

		MainMenuList(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected void updateIcon(int position) {
			// Item data is read at position * 2, so row 1 checks menuItems[2]; only a row whose
			// icon is the inbox selector is changed.
			if (NetworkUtils.hasUnreadMessages(context)
					&& menuItems[position * 2].getIconResId() == R.drawable.app_inbox_selector)
				iconView.setImageResource(R.drawable.app_inbox_unread_selector);
		}

		@Override
		protected MenuItem2[] loadMenuItems(Context context) {
			MainMenu menu = new MainMenu();
			menu.buildMenu2(context);
			return menu.getMainMenu();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout rootLayout = new FrameLayout(this);
		RelativeLayout contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_main, rootLayout,
				false);
		// The int argument of addView is the child index; MATCH_PARENT is -1, which appends the
		// content as the last child.
		rootLayout.addView(contentView, LinearLayout.LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.setMenu(new String[]{getString(R.string.inbox)}, new int[]{R.drawable.message2}, contentView);
		actionBar.setIntents(new Intent[]{new Intent(this, Inbox_Activity.class)});
		actionBar.setHeaderText(AppConfig.mobileBankName(this));
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(false);

		menuList = (ListView) findViewById(R.id.list);
		menuList.setAdapter(new MainMenuList(this));

		// The conditions short-circuit, so the network is queried only for a login arrival with
		// connection type 2.
		if (getIntent().getBooleanExtra("checkInternetAvailability", false)
				&& NetworkUtils.getConnectionType(this) == 2 && !isInternetAvailable()) {
			MessageDialog dialog = new MessageDialog(this, getString(R.string.changeConnectionType),
					getString(R.string.internetConnectionIsNotAvailable));
			dialog.setOnConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirm switches the stored connection type to 1; Cancel just closes the
					// dialog.
					NetworkUtils.setConnectionType(Main_Activity.this, 1);
				}
			});
			dialog.show();
		}
	}

	private boolean isInternetAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No default network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing the rows calls updateIcon again, so returning from the inbox rechecks unread
		// messages.
		menuList.invalidateViews();
	}
}
