/*
 * Shows the startup wizard layout under an action bar that has a back button and no options, and
 * hides the help icon. The stored app language is applied to the resources before the layout is
 * inflated, so its strings resolve in that locale. AppState marks the wizard active from onCreate
 * until onDestroy.
 */
package com.valvirix.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.com.isc.core.AppState;
import com.com.isc.util.ActionBar;
import com.com.isc.util.NetworkUtils;
import com.valvirix.ayandeh.R;

import java.util.Locale;

public class StartupWizardActivity extends BaseActivity {

	private boolean helpShown = false;
	private FrameLayout rootLayout;
	private ActionBar actionBar;

	private void setupActionBar() {
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.setHeaderText(getApplicationContext().getString(R.string.startup_wizard_title));
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);
		actionBar.setOptionState(false);
	}

	private void hideHelpIcon() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets both the default Locale and the resource configuration; this must happen before
		// inflation, otherwise text loaded while inflating would use the previous locale.
		String lang = NetworkUtils.getLanguage(StartupWizardActivity.this);
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		AppState.setStartupWizardActive(true);
		rootLayout = new FrameLayout(this);
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_startup_wizard, rootLayout,
				false);
		rootLayout.addView(view, -1);
		setContentView(rootLayout);
		setupActionBar();
		hideHelpIcon();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the true set in onCreate, so the flag covers exactly the lifetime of this
		// screen.
		AppState.setStartupWizardActive(false);
	}

}
