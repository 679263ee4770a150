/*
 * Shows the transfer limits passed in by the starting Intent as a list, under an action bar whose
 * single menu entry opens the inbox. onCreate builds the FrameLayout root and inflates the content
 * first, because the help overlay is stacked onto that root and the action bar menu is attached to
 * the content layout.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.com.isc.adapter.TransferLimitAdapter;
import com.com.isc.util.ActionBar;
import com.valvirix.ayandeh.R;

import java.util.List;

public class TransferLimitActivity extends BaseActivity {

    private FrameLayout rootLayout;
    private RelativeLayout contentLayout;
    private LinearLayout helpView;
    private boolean helpShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new FrameLayout(this);
        contentLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_transfer_limit, rootLayout, false);
        rootLayout.addView(contentLayout, -1);
        setContentView(rootLayout);

        setupActionBar();
        setupHelpIcon();
        loadTransferLimits();
    }

    private void loadTransferLimits() {
        // The extra is read as a raw List under the key TRANSFER_LIMIT_DATA and handed to
        // TransferLimitAdapter unchanged.
        List records = (List) getIntent().getSerializableExtra("TRANSFER_LIMIT_DATA");
        ListView limitList = (ListView) findViewById(R.id.transfer_limit_list);
        limitList.setAdapter(new TransferLimitAdapter(TransferLimitActivity.this, records));
    }

    private void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);

        // icons, menuItems and intents are parallel arrays: index 0 pairs the message2 icon and
        // the inbox label with an Intent for Inbox_Activity.
        int[] icons = new int[1];
        icons[0] = R.drawable.message2;

        String[] menuItems = new String[1];
        menuItems[0] = getString(R.string.inbox);

        // contentLayout must already be inflated here, which onCreate ensures by calling this
        // after setContentView.
        actionBar.setMenu(menuItems, icons, contentLayout);

        Intent[] intents = new Intent[1];
        intents[0] = new Intent(this, Inbox_Activity.class);
        actionBar.setIntents(intents);
        actionBar.setHeaderText(getString(R.string.transfer_limits));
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
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_transfer_limit, rootLayout, false);
                rootLayout.addView(helpView, -1);

                helpView.setOnClickListener(new View.OnClickListener() {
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
    public void onBackPressed() {
        // Back first closes an open help overlay and returns without finishing; the default back
        // handling runs only when no overlay is showing.
        if (helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
            return;
        }
        super.onBackPressed();
    }
}
