/*
 * Shows the update services information screen inside a FrameLayout root, so that a help overlay
 * can be stacked over the content and taken away again. onCreate builds the root, sets it as the
 * content, and then sets up the action bar and the help icon. The icon's click listener and
 * onKeyDown share rootLayout, helpView and helpShown to add the overlay and remove it.
 */
package com.valvirix.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

public class UpdateServicesInformation extends BaseActivity {

    private AppDatabase helper = null;
    private Spinner spinner = null;
    private ActionBar actionBar;
    private FrameLayout rootLayout;
    private LinearLayout helpView;
    private boolean helpShown = false;

    private void setupActionBar() {
        actionBar = (ActionBar) findViewById(R.id.view);
        actionBar.setHeaderText(getApplicationContext().getString(R.string.update_services_information));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setOptionState(false);
    }

    private void setupHelpIcon() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_empty, rootLayout, false);
                // Adding at index -1 appends the overlay as the last child of the FrameLayout, so
                // it draws over the content. Each click inflates a fresh overlay, and helpView
                // keeps only the newest one.
                rootLayout.addView(helpView, -1);
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rootLayout.removeView(helpView);
                        helpShown = false;
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The FrameLayout wrapper lets overlays sit beside the inflated content. setupActionBar
        // and setupHelpIcon run after setContentView because they look their views up by id.
        rootLayout = new FrameLayout(this);
        RelativeLayout contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_update_services_information, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);

        setupActionBar();
        setupHelpIcon();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay is up, the back key only removes it and returns without calling the
        // superclass. Otherwise the key is handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
