/*
 * Shows an about screen built inside a FrameLayout that wraps the inflated about layout, so a help
 * layout can be stacked over it and removed again. onCreate sets the content, configures the
 * action bar and help icon, then appends the installed versionName and a release-date string to
 * the labels already in the layout and sets the bank name from AppConfig. helpVisible is shared by
 * the overlay's click handlers and onBackPressed, so back first closes an open overlay.
 */
package com.valvirix.view;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.com.isc.menu.AppConfig;
import com.com.isc.util.ActionBar;
import com.com.isc.util.NetworkUtils;
import com.valvirix.ayandeh.R;

import widget.TextView;

/**
 * About screen showing the version, release date and bank name, with a help overlay.
 */
public class AboutActivity extends BaseActivity {

    private ActionBar v;
    private FrameLayout frame;
    private LinearLayout helpPopup;
    /**
     * True only while the help layout is attached to frame; onBackPressed reads it to choose
     * between closing the overlay and leaving the screen.
     */
    private boolean helpVisible = false;

    private void setupActionBar() {
        v = findViewById(R.id.view);
        v.setHeaderText(this.getApplicationContext().getString(R.string.aboutApplication));
        v.setContext(this);
        v.setActivity(this);
        v.setBackState(true);
        v.setOptionState(false);
    }

    private void setupHelpButton() {
        ImageView helpBtn = findViewById(R.id.help_icon);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpVisible = true;
                helpPopup = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.help_about, frame, false);
                // Index -1 appends the overlay as the last child of the FrameLayout, which draws
                // it over the content; a tap anywhere on it removes it again.
                frame.addView(helpPopup, -1);
                helpPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frame.removeView(helpPopup);
                        helpVisible = false;
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (helpVisible) {
            frame.removeView(helpPopup);
            helpVisible = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated with frame only for its layout params (attachToRoot false) and
        // then added by hand, so frame stays the root that overlays attach to.
        frame = new FrameLayout(this);
        LinearLayout content = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.about, frame, false);
        frame.addView(content, -1);
        setContentView(frame);

        setupActionBar();
        setupHelpButton();

        // The two branches differ only in the TextView class the views are read as:
        // widget.TextView when the language is fa, the platform TextView otherwise.
        try {
            String lang = NetworkUtils.getLanguage(this);
            if (lang.equals("fa")) {
                String packageName = getPackageName();
                PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
                String versionName = packageInfo.versionName;

                TextView version = findViewById(R.id.version);
                version.setText(version.getText().toString() + "  " + versionName);
                TextView releaseDate = findViewById(R.id.releaseDate);
                releaseDate.setText(releaseDate.getText().toString() + "  " + getString(R.string.jalali_release_date));
                TextView name = findViewById(R.id.name);
                name.setText(AppConfig.mobileBankName(this));
            } else {
                String packageName = getPackageName();
                PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
                String versionName = packageInfo.versionName;

                android.widget.TextView version = findViewById(R.id.version);
                version.setText(version.getText().toString() + "  " + versionName);
                android.widget.TextView releaseDate = findViewById(R.id.releaseDate);
                releaseDate.setText(releaseDate.getText().toString() + "  " + getString(R.string.jalali_release_date));
                android.widget.TextView name = findViewById(R.id.name);
                name.setText(AppConfig.mobileBankName(this));
            }

            // Reached only if nothing above threw; any failure, such as a view of another type,
            // skips the logo and leaves the labels as far as they got.
            ImageView img = findViewById(R.id.logo);
            img.setImageResource(R.drawable.logo);
            img.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

}
