/*
 * Lists card services in a ListView backed by ServicesAdapter, under an action bar with an inbox
 * entry and a back control. A help overlay can be stacked above the list on a FrameLayout root.
 * The help icon shows the overlay, and tapping its content view or pressing back closes it, with
 * helpShown tracking whether it is attached. onResume redraws the list rows each time the screen
 * returns to the foreground.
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

import com.com.isc.adapter.ServicesAdapter;
import com.com.isc.util.ActionBar;
import com.valvirix.ayandeh.R;

public class Card_Services extends BaseActivity {

    private FrameLayout rootLayout;
    private LinearLayout helpView;
    private RelativeLayout contentView;
    private ListView listView;
    private ServicesAdapter servicesAdapter;
    private boolean helpShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(this);
        // Inflated against rootLayout with attach false so the layout params come from the frame,
        // then appended as the frame's bottom child.
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_card_services, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);

        setupActionBar();
        setupHelpOverlay();

        listView = (ListView) findViewById(R.id.list);
        servicesAdapter = new ServicesAdapter(this);
        listView.setAdapter(servicesAdapter);
    }

    private void setupActionBar() {
        final ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setMenu(new String[]{getString(R.string.inbox)}, new int[]{R.drawable.message2}, contentView);
        actionBar.setIntents(new Intent[]{new Intent(Card_Services.this, Inbox_Activity.class)});
        actionBar.setHeaderText(getString(R.string.cardServices));
        actionBar.setContext(this);
        actionBar.setBackState(true);
        actionBar.setActivity(this);
    }

    private void setupHelpOverlay() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Card_Services.this.helpShown = true;
                Card_Services.this.helpView = (LinearLayout) Card_Services.this.getLayoutInflater().inflate(R.layout.help_card_services, Card_Services.this.rootLayout, false);
                Card_Services.this.rootLayout.addView(Card_Services.this.helpView, -1);
                // Only the overlay's R.id.content child closes the overlay when tapped.
                Card_Services.this.helpView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Card_Services.this.rootLayout.removeView(Card_Services.this.helpView);
                        Card_Services.this.helpShown = false;
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the overlay is shown removes the overlay and returns without calling super,
        // so the press does not reach the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // invalidateViews makes every visible row redraw from the adapter, so rows drawn before
        // leaving the screen are refreshed on return.
        listView.invalidateViews();
    }
}
