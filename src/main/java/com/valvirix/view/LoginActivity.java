/*
 * Checks a typed password by hashing it and looking the hash up in the logins table, counting each
 * miss in AppDatabase. A match resets that count, keeps the password in AppState, derives the
 * Codec key from it and restarts the inactivity time. It then leaves for the next screen, chosen
 * by whether a pendingRequest extra splits into a request that NFCReceiverActivity.validateRequest
 * accepts.
 */
package com.valvirix.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.com.isc.core.AppState;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.AppUtils;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.crypto.Codec;
import com.valvirix.ayandeh.R;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Login of a returning user. The typed password is checked against the stored hash; three
 * failures in a row wipe the application (AppUtils.showTooManyLoginDialog). A right password
 * opens the session and the main menu, or the payment request that was waiting for the login.
 */
public class LoginActivity extends BaseActivity {

	private EditText passwordInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The stored language is set before setContentView, so the layout and every getString
		// below resolve in it.
		Locale locale = new Locale(NetworkUtils.getLanguage(this));
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());

		setContentView(R.layout.activity_login);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.setHeaderText(getString(R.string.login));
		actionBar.setContext(this);
		actionBar.setActivity(this);
		// Back and the option menu are off, so the action bar offers no way past this screen.
		actionBar.setBackState(false);
		actionBar.setOptionState(false);

		passwordInput = (EditText) findViewById(R.id.password);
		Button loginButton = (Button) findViewById(R.id.btn);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(passwordInput.getText().toString());
			}
		});
	}

	/** Hashes as the password was stored (SHA-512, then PersianText.decodeBytes). */
	private static byte[] digest(String algorithm, String password) throws Exception {
		// The digest of password.getBytes() equals a stored one only when the text and its byte
		// encoding match those used when it was saved.
		MessageDigest md = MessageDigest.getInstance(algorithm);
		md.update(password.getBytes());
		return md.digest();
	}

	private boolean isStoredPassword(String password) {
		String hash;
		try {
			// A hashing failure returns false, which login counts as a wrong password.
			hash = PersianText.decodeBytes(digest("SHA-512", password));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		SQLiteDatabase db = new AppDatabase(this).getReadableDatabase();
		Cursor cursor = db.query("logins", new String[]{"USER_PASS"}, "USER_PASS" + "=?", new String[]{hash},
				null, null, null);
		boolean found = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return found;
	}

	private void login(String password) {
		AppDatabase db = new AppDatabase(this);
		if (!isStoredPassword(password)) {
			// The counter is raised before it is read, so the third wrong try in a row is the one
			// that reaches 3; counts 1 and 2 show the wrong_password notice.
			db.incrementInvalidLogin();
			if (db.getInvalidLoginCount() >= 3) {
				AppUtils.showTooManyLoginDialog(this);
			} else {
				MessageDialog dialog = new MessageDialog(this, getString(R.string.error),
						getString(R.string.wrong_password));
				dialog.prepare();
				dialog.show();
			}
			return;
		}

		// The counter is reset only after a match, so later misses start again from zero.
		db.resetInvalidLogin();
		AppState.setPassword(password);
		try {
			// The Codec key comes from a SHA-256 digest of the same password; if that fails the
			// error is printed and login goes on.
			Codec.setKey(digest("SHA-256", password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A fresh timestamp starts the two-minute window that ScreenSupport.expireIfIdle measures
		// from.
		db.clearTimeouts();
		db.saveTimeout(System.currentTimeMillis());

		String pendingRequest = getIntent().getStringExtra("pendingRequest");
		// The request is split on '/', e.g. "t/123/500" gives three fields; fields missing after
		// the second become empty extras below.
		String[] data = pendingRequest == null ? null : pendingRequest.split("/");
		Intent next;
		if (data != null && NFCReceiverActivity.validateRequest(this, data)) {
			next = new Intent(this, AcceptRequestMoneyTransferActivity.class);
			next.putExtra("type", data[0]);
			next.putExtra("number", data[1]);
			next.putExtra("amount", data.length >= 3 ? data[2] : "");
			next.putExtra("identityPayment", data.length >= 4 ? data[3] : "");
			next.putExtra("bankName", data.length >= 5 ? data[4] : "");
			next.putExtra("mobileNO", data.length >= 6 ? data[5] : "");
			next.putExtra("nfcDataFromLogin", pendingRequest);
		} else {
			next = new Intent(this, Main_Activity.class);
			next.putExtra("checkInternetAvailability", true);
		}
		startActivity(next);
		// Finishing removes the login screen, so Back from the next screen does not return here.
		finish();
	}
}
