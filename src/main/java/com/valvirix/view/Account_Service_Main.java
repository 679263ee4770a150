/*
 * Shows the list of account services supplied by ServiceListAdapter, under an action bar whose
 * menu holds a single entry that opens the inbox. A help overlay can be stacked over the content
 * in a FrameLayout root. It is dismissed either by tapping its inner content view or by pressing
 * back, which onKeyDown intercepts while the overlay is showing.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.com.isc.adapter.ServiceListAdapter;
import com.com.isc.util.ActionBar;
import com.valvirix.ayandeh.R;

public class Account_Service_Main extends BaseActivity {

    private FrameLayout rootLayout;
    private RelativeLayout contentView;
    private LinearLayout helpView;
    private boolean helpShown = false;

    private ActionBar actionBar;
    private ListView serviceList;
    private ServiceListAdapter serviceAdapter;

    /**
     * The labels, icons and intents arrays are matched by index, so each array has to keep the
     * same order and length. contentView is passed to setMenu along with them.
     */
    private void setupActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionBar);

        int[] menuIcons = {R.drawable.message2};
        String[] menuLabels = {getString(R.string.inbox)};
        actionBar.setMenu(menuLabels, menuIcons, contentView);

        Intent[] menuIntents = {new Intent(this, Inbox_Activity.class)};
        actionBar.setIntents(menuIntents);
        actionBar.setHeaderText(getString(R.string.accountServices));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    private void setupHelpIcon() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                LayoutInflater inflater = getLayoutInflater();
                // A new overlay is inflated on every tap and attached above the content as the
                // last child of rootLayout.
                helpView = (LinearLayout) inflater.inflate(R.layout.help_account_services, rootLayout, false);
                rootLayout.addView(helpView, LinearLayout.LayoutParams.MATCH_PARENT);

                // Only the inner content view dismisses the overlay, so taps elsewhere on the
                // overlay leave it showing.
                helpView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        rootLayout.removeView(helpView);
                        helpShown = false;
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new FrameLayout(this);
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_main, rootLayout, false);
        rootLayout.addView(contentView, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout);

        setupActionBar();
        setupHelpIcon();

        serviceList = (ListView) findViewById(R.id.list);
        serviceAdapter = new ServiceListAdapter(this);
        serviceList.setAdapter(serviceAdapter);
    }

    /**
     * While the overlay is showing, back removes it and returns false without calling the
     * superclass. Any other key, or back with no overlay, goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * invalidateViews redraws the existing rows without creating a new adapter, so the rows
     * reflect changes made while the screen was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        serviceList.invalidateViews();
    }
}
