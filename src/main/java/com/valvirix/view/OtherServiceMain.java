/*
 * Shows the other-services list from OtherServicesAdapter, with an inbox shortcut in the action
 * bar menu and a tap-to-close help overlay. The layout is wrapped in a FrameLayout so the overlay
 * can be stacked above it, and helpShown is shared by the help icon handler and onKeyDown so back
 * closes the overlay before leaving.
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

import com.com.isc.adapter.OtherServicesAdapter;
import com.com.isc.menu.AppConfig;
import com.com.isc.util.ActionBar;
import com.valvirix.ayandeh.R;

public class OtherServiceMain extends BaseActivity {

    private ListView listView;

    private FrameLayout container;
    private RelativeLayout rootLayout;
    private boolean helpShown = false;
    private LinearLayout helpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = new FrameLayout(this);
        LayoutInflater inflater = getLayoutInflater();
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.activity_other_services, container, false);
        // This addView overload reads MATCH_PARENT (-1) as the child index, so the layout is
        // appended and the help view added later draws over it.
        container.addView(rootLayout, FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(container);

        setupActionBar();
        setupHelpIcon();
        listView = (ListView) findViewById(R.id.list);

        OtherServicesAdapter otherAdp = new OtherServicesAdapter(this);
        listView.setAdapter(otherAdp);
    }

    @Override
    public void onResume(){
        super.onResume();
        // On every return to the screen, rows are rebuilt from the existing adapter instead of
        // creating a new one.
        listView.invalidateViews();
    }

    private void setupActionBar() {

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        // The single label, its icon and its intent are given in matching one-element arrays.
        int icons[] = {R.drawable.message2};
        actionBar.setMenu(new String[]{getString(R.string.inbox)}, icons, rootLayout);
        Intent item[] = {new Intent(this, Inbox_Activity.class)};
        actionBar.setIntents(item);
        // Two configuration flavors get a different header string from the others.
        if (AppConfig.isFirstTatFlavor() || AppConfig.isSecondTatFlavor())
            actionBar.setHeaderText(getString(R.string.tatOtherServices));
        else
            actionBar.setHeaderText(getString(R.string.otherServices));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    private void setupHelpIcon() {
        ImageView helpImage = (ImageView) findViewById(R.id.help_icon);
        helpImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                helpShown = true;
                LayoutInflater li = getLayoutInflater();
				helpView = (LinearLayout) li.inflate(R.layout.help_other_services, container, false);
                container.addView(helpView, FrameLayout.LayoutParams.MATCH_PARENT);
                // Only a tap on the overlay's content child closes it; taps elsewhere on the
                // overlay leave it open.
                helpView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.removeView(helpView);
						helpShown = false;
                    }
                });
            }
        });
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the overlay open, back removes it and returns false without calling the superclass,
        // so the activity stays; any other key, or back with no overlay, gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            container.removeView(helpView);	
			helpShown = false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
