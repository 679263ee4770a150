/*
 * Lists the stored one-way services and offers an add button plus two related screens from the
 * action bar menu. onCreate wraps the inflated layout in a FrameLayout so a help overlay can later
 * be stacked above it, sets up the action bar and help icon, then fills the ListView from
 * accountManager.getOneWayServices(). onResume rebuilds the adapter from the database each time
 * the screen comes back, for example after returning from AddOneWayService.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.com.isc.adapter.ServiceListAdapter2;
import com.com.isc.entity.Account2;
import com.com.isc.menu.AppConfig;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class Notification_Main extends BaseActivity {

    private AppDatabase accountManager;

    private ListView listView;

    private ServiceListAdapter2 accountAdapter;

    private ActionBar actionBar;

    private RelativeLayout rootLayout;

    private FrameLayout container;

    private boolean helpShown = false;

    private LinearLayout helpView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = new FrameLayout(this);
        LayoutInflater inflater = getLayoutInflater();
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.activity_notification_main, container, false);
        // This addView overload takes a child index; MATCH_PARENT is -1, which appends the child,
        // so views added later, such as the help overlay, draw above it.
        container.addView(rootLayout, FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(container);

        setupActionBar();
        setupHelpIcon();

        accountManager = new AppDatabase(this);

        listView = (ListView) findViewById(R.id.list);
        ArrayList<Account2> accounts = accountManager.getOneWayServices();
        accountAdapter = new ServiceListAdapter2(this, R.id.accountNumber, accounts);
        listView.setAdapter(accountAdapter);
        // Lets focusable controls inside rows take focus, while the ListView itself takes neither
        // focus nor clicks.
        listView.setItemsCanFocus(true);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(false);


        LinearLayout addBtn = (LinearLayout) findViewById(R.id.addBtn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Notification_Main.this, AddOneWayService.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAccounts();
    }

    private void refreshAccounts() {
        ArrayList<Account2> accounts = accountManager.getOneWayServices();
        accountAdapter = new ServiceListAdapter2(this, R.id.accountNumber, accounts);
        listView.setAdapter(accountAdapter);
    }

    private void setupActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        // Labels, icons and intents are listed in the same order in all three arrays: the
        // transfer-to-SIM screen first, then the update screen.
        String menus[] = {getString(R.string.transferServiceToSim), getString(R.string.update_services_information)};
        int icons[] = {R.drawable.accountmanagement2, R.drawable.accountmanagement4};
        actionBar.setMenu(menus, icons, rootLayout);
        Intent items[] = {new Intent(this, Notification_Move_to_Sim.class),
                new Intent(this, UpdateServicesInformation.class)};
        actionBar.setIntents(items);

        if (AppConfig.useSecondNotificationTitle())
            actionBar.setHeaderText(getString(R.string.notifications2));
        else
            actionBar.setHeaderText(getString(R.string.notifications));


        actionBar.setBackState(true);
        actionBar.dirty = true;
        actionBar.setContext(this);
        actionBar.setActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open help overlay is closed first, then an open action bar menu, and
        // only with both closed does back leave the activity.
        if (helpShown) {
            container.removeView(helpView);
            helpShown = false;
        } else if (!actionBar.menuClosed) {
            actionBar.toggleMenu();
        } else {
            super.onBackPressed();
        }
    }

    private void setupHelpIcon() {
        ImageView helpImage = (ImageView) findViewById(R.id.help_icon);
        helpImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap inflates a new help view; helpShown tells onBackPressed there is an
                // overlay to remove, and tapping anywhere on the overlay removes it too.
                helpShown = true;
                LayoutInflater li = getLayoutInflater();
                helpView = (LinearLayout) li.inflate(R.layout.help_one_way_services, container, false);
                container.addView(helpView, FrameLayout.LayoutParams.MATCH_PARENT);
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.removeView(helpView);
                        helpShown = false;
                    }
                });
            }
        });
    }
}
