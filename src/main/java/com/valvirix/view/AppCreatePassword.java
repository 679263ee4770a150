/*
 * Sets the first app password and then opens the main screen. The locale from
 * NetworkUtils.getLanguage is applied to the resources in onCreate, again before the help overlay
 * is inflated, and again on each submit, so layouts and dialogs use the selected language.
 * submitListener checks that the two entries match and pass the length and pattern rules, stopping
 * at the first failure. On success it stores the SHA-512 hash through userStore, sets AppState's
 * password, generates a session key and starts Main_Activity. The help overlay and the back key
 * work together through helpShown.
 */
package com.valvirix.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.security.MessageDigest;
import java.util.Locale;

public class AppCreatePassword extends BaseActivity {

	private ActionBar actionBar;
	private FrameLayout rootLayout;
	private LinearLayout helpView;
	/**
	 * True while the help overlay is attached to rootLayout. onBackPressed reads it to decide
	 * whether back closes the overlay or the activity.
	 */
	private boolean helpShown = false;

	private void setupActionBar() {
		actionBar = (ActionBar) findViewById(R.id.view);
		actionBar.setHeaderText(getApplicationContext().getString(
				R.string.create_new_password));
		actionBar.setContext(AppCreatePassword.this);
		actionBar.setActivity(AppCreatePassword.this);
		actionBar.setBackState(true);
		actionBar.setOptionState(false);

	}

	private void setupHelpButton() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The language is applied again before inflating, so the help layout resolves its
				// strings in the selected locale.
				String selectedLanguage = NetworkUtils
						.getLanguage(AppCreatePassword.this);
				Locale loc = null;
				loc = new Locale(selectedLanguage);
				Locale.setDefault(loc);
				Configuration config = new Configuration();
				config.locale = loc;
				getResources().updateConfiguration(config,
						AppCreatePassword.this.getResources()
								.getDisplayMetrics());

				helpShown = true;
				helpView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.help_create_password, rootLayout, false);
				// index -1 appends the overlay on top of the content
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

	Context context = this;
	/**
	 * Assigned in onCreate and used by saveHashedPassword, so a submit must not run before
	 * onCreate.
	 */
	AppDatabase userStore;
	EditText newPasswordInput;
	EditText repeatPasswordInput;
	TextView errorView;

	View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Resetting the locale here makes the error dialog strings below resolve in the
			// selected language.
			String s = NetworkUtils.getLanguage(AppCreatePassword.this);
			Locale loc = null;
			loc = new Locale(s);
			Locale.setDefault(loc);
			Configuration config = new Configuration();
			config.locale = loc;
			getResources().updateConfiguration(config,
					AppCreatePassword.this.getResources().getDisplayMetrics());
			errorView.setVisibility(View.GONE);

			// Starts true and is cleared by whichever rule fails first. Because of the else-if
			// chain, at most one dialog appears per tap.
			boolean isCorrectPassword = true;

			String newPasswordTempValue = newPasswordInput.getText().toString();
			String newPassword2TempValue = repeatPasswordInput.getText()
					.toString();

			// The mismatch test runs before the length test, so the entries "abc" and "abd" report
			// a mismatch rather than a too-short password.
			if (newPasswordTempValue.equals(newPassword2TempValue) == false) {

				MessageDialog errorDialog = new MessageDialog(
						AppCreatePassword.this, getString(R.string.error),
						getString(R.string.new_passwords_mismatch));
				errorDialog.prepare();
				errorDialog.show();

				isCorrectPassword = false;

			}

			else if (newPasswordTempValue.length() < 8) {

				MessageDialog errorDialog = new MessageDialog(
						AppCreatePassword.this, getString(R.string.error),
						getString(R.string.password_length_min_is_8_characters));
				errorDialog.prepare();
				errorDialog.show();

				isCorrectPassword = false;
			}

			else if (PersianText.isWeakPassword(newPasswordTempValue)) {

				MessageDialog errorDialog = new MessageDialog(
						AppCreatePassword.this, getString(R.string.error),
						getString(R.string.password_should_be_combination_of_letters_and_numbers));
				errorDialog.prepare();
				errorDialog.show();

				isCorrectPassword = false;
			} else if (PersianText.hasAscendingSequence(newPasswordTempValue)) {

				MessageDialog errorDialog = new MessageDialog(
						AppCreatePassword.this, getString(R.string.error),
						getString(R.string.password_is_incremental));
				errorDialog.prepare();
				errorDialog.show();

				isCorrectPassword = false;
			} else if (PersianText.hasDescendingSequence(newPasswordTempValue)) {

				MessageDialog errorDialog = new MessageDialog(
						AppCreatePassword.this, getString(R.string.error),
						getString(R.string.password_is_decremental));
				errorDialog.prepare();
				errorDialog.show();

				isCorrectPassword = false;
			} else if (PersianText.hasRepeatedChars(newPasswordTempValue)) {

				MessageDialog errorDialog = new MessageDialog(
						AppCreatePassword.this, getString(R.string.error),
						getString(R.string.password_is_fixed));
				errorDialog.prepare();
				errorDialog.show();

				isCorrectPassword = false;
			}

			if (isCorrectPassword) {
				try {
					// The stored login is this SHA-512 digest converted by
					// PersianText.decodeBytes, which is the form the change-password screen
					// compares against.
					MessageDigest mDigest = MessageDigest.getInstance("SHA-512");
					mDigest.update(newPasswordTempValue.getBytes());
					byte[] sha512digest = mDigest.digest();
					String userEnteredPassword = PersianText
							.decodeBytes(sha512digest);

					// If any of these steps throws, the exception is only printed. No dialog
					// appears, the user stays on this screen, and whatever was saved before the
					// failure is kept.
					NetworkUtils.initialize(AppCreatePassword.this);
					saveHashedPassword(userEnteredPassword);
					com.com.isc.core.AppState.setPassword(newPasswordTempValue);
					PauseActivity.generateSessionKey(AppCreatePassword.this);

					Intent i = new Intent(AppCreatePassword.this, Main_Activity.class);
					i.putExtra("checkInternetAvailability", true);
					startActivity(i);
					// finish removes this screen from the back stack, so pressing back on the main
					// screen does not return here.
					finish();

				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}

		}
	};

	public void saveHashedPassword(String hashedPssword) {
		userStore.saveLogin(hashedPssword);
	}

	@Override
	public void onBackPressed() {
		// While the help overlay is open, back only removes it, and a second press leaves the
		// activity.
		if (helpShown) {
			rootLayout.removeView(helpView);
			helpShown = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String selectedLanguage = NetworkUtils
				.getLanguage(AppCreatePassword.this);
		Locale loc = null;
		loc = new Locale(selectedLanguage);
		Locale.setDefault(loc);
		Configuration config = new Configuration();
		config.locale = loc;
		getResources().updateConfiguration(config,
				AppCreatePassword.this.getResources().getDisplayMetrics());

		rootLayout = new FrameLayout(this);
		LinearLayout contentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.register_page, rootLayout, false);
		rootLayout.addView(contentLayout, -1);
		setContentView(rootLayout);

		setupActionBar();
		setupHelpButton();
		userStore = new AppDatabase(AppCreatePassword.this);
		newPasswordInput = (EditText) findViewById(R.id.new_password2);

		repeatPasswordInput = (EditText) findViewById(R.id.new_password_repeat2);

		errorView = (TextView) findViewById(R.id.error_textview2);

		final TextView pwdp = (TextView) findViewById(R.id.password_policy);
		// The policy hint starts hidden and toggles on each focus change, whatever the value of
		// hasFocus.
		pwdp.setVisibility(View.GONE);

		newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (pwdp.getVisibility() == View.VISIBLE)
					pwdp.setVisibility(View.GONE);
				else
					pwdp.setVisibility(View.VISIBLE);
			}
		});

		Button btnUploadAction = (Button) findViewById(R.id.btn);
		btnUploadAction.setText(getString(R.string.create_new_password));
		btnUploadAction.setOnClickListener(submitListener);

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();

	}

}
