/*
 * Menu screen for cheque services: it shows a ListView backed by a ServiceAdapter, an action bar
 * with an inbox entry, and a help overlay. onCreate layers the content inside a FrameLayout root,
 * configures the action bar, attaches the help listener and binds the adapter. onResume asks the
 * list to redraw its rows each time the screen comes back to the foreground, and onKeyDown shares
 * helpShown with the help listeners so back closes the overlay first.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.com.isc.adapter.ServiceAdapter;
import com.com.isc.util.ActionBar;
import com.valvirix.ayandeh.R;

public class Cheque_Service_Main extends BaseActivity {
    private ListView serviceList;
    private ServiceAdapter serviceAdapter;
    private FrameLayout rootLayout;
    private LinearLayout helpView;

    private boolean helpShown = false;

    /**
     * Passed to the action bar's setMenu along with the inbox entry.
     */
    RelativeLayout contentView;

    private void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        int[] icons = {R.drawable.message2};
        String[] titles = {getString(R.string.inbox)};
        actionBar.setMenu(titles, icons, contentView);
        Intent inbox = new Intent(this, Inbox_Activity.class);
        Intent[] intents = {inbox};
        actionBar.setIntents(intents);
        actionBar.setHeaderText(getString(R.string.chequeServices));
        actionBar.setContext(this);
        actionBar.setBackState(true);
        actionBar.setActivity(this);
    }

    private void setupHelpIcon() {
        ((ImageView) findViewById(R.id.help_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_cheque_services, rootLayout, false);
                rootLayout.addView(helpView, -1);
                // The close listener sits on the overlay's child with id content, not on the
                // overlay root, so only taps on that child remove it.
                helpView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_cheque_service_main, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);

        // setupActionBar, called next, sets these same header, context, activity and back-state
        // values again and also adds the inbox menu.
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setHeaderText(getString(R.string.chequeServices));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        setupActionBar();
        setupHelpIcon();
        serviceList = (ListView) findViewById(R.id.list);
        serviceAdapter = new ServiceAdapter(this);
        serviceList.setAdapter(serviceAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back with the overlay showing removes it and returns false without calling super; other
        // keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        serviceList.invalidateViews();
    }
}
