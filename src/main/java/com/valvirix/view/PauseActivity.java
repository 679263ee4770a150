/*
 * Routes the app at launch. onCreate applies the saved theme, font size and language. It then
 * sends a rooted device to an error screen, and a device with stored logins to login, or to a
 * lockout dialog after three failed attempts. A device with no stored logins goes to first-time
 * setup with default appearance. Root detection combines build tags, known su file paths and a
 * which su probe run through canExecuteCommand. generateSessionKey is a static helper: it builds a
 * 32-character key, sets Codec's key from a SHA-256 digest of the current password, and stores the
 * encoded key in AppDatabase.
 */
package com.valvirix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.com.isc.core.AppState;
import com.com.isc.menu.AppConfig;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.AppUtils;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.crypto.Codec;
import com.crypto.KeyedEncryptor;
import com.valvirix.ayandeh.R;
import com.valvirix.view.appearance.FontManager;
import com.valvirix.view.appearance.FontSize;
import com.valvirix.view.appearance.ThemeManager;

import org.codec.core.CodecException;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

public class PauseActivity extends Activity {
	/**
	 * Created only on the non-rooted path of onCreate, where it answers hasLogins for the routing
	 * decision.
	 */
	AppDatabase settings;

	/**
	 * Synchronized so that the setKey and encode steps of one call cannot interleave with those of
	 * another call.
	 */
	public static synchronized String generateSessionKey(Context context)
			throws NoSuchAlgorithmException, CodecException {

		String sessionKey = "";
		// When KeyedEncryptor.randomized is false, a fixed 32-character string replaces the random
		// chunks, and the hashing and saving below run the same way.
		if (KeyedEncryptor.randomized) {

			// Four chunks of 8 characters each give the 32-character key.
			for (int i = 0; i < 4; i++) {

				SecureRandom random = new SecureRandom();
				int r = random.nextInt();
				if (r < 0)
					r = -r;
				String s = String.valueOf(r);

				// Shorter strings go through PersianText.padLeft with '6' and a target of 8.
				// Longer ones keep their first 8 characters, so 1234567890 becomes 12345678.
				if (s.length() < 8) {
					s = PersianText.padLeft(s, '6', 8);
				} else if (s.length() > 8) {
					s = s.substring(0, 8);
				}
				sessionKey += s;
			}
		} else {
			sessionKey = "11111111111111111111111111111111";
		}

		// The password from AppState is hashed, and the 32-byte digest is handed to Codec.setKey
		// before encode runs below.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(AppState.getPassword().getBytes());

		Codec.setKey(md.digest());

		AppDatabase db = AppDatabase.getInstance(context);
		// Only the encoded form is saved; the plain key is returned to the caller.
		db.saveEncryptionKey(Codec.encode(sessionKey));
		return sessionKey;
	}

	/**
	 * Reports rooted in three cases: the build tags contain test-keys, any listed su path exists,
	 * or the which command finds su. Exceptions during the path checks are ignored, and
	 * control falls through to the command check.
	 */
	public static boolean isDeviceRooted() {
		String buildTags = Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}

		try {
			String[] paths = { "/system/app/Superuser.apk", "/sbin/su",
					"/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
					"/data/local/bin/su", "/system/sd/xbin/su",
					"/system/bin/failsafe/su", "/data/local/su" };
			for (String path : paths) {
				if (new File(path).exists())
					return true;
			}
		} catch (Exception e) {
		}

		// Reached when neither the build tags nor any listed path gave a result, so the answer
		// rests on the which probe alone.
		return canExecuteCommand("/system/xbin/which su");
	}

	/**
	 * Returns true only when the process starts and exits with status 0. The process is destroyed
	 * afterwards, which releases its streams.
	 */
	private static boolean canExecuteCommand(String command) {
		boolean executedSuccesfully;
		Process process = null;
		try {
			// exec splits the command on whitespace, so which runs with su as its argument. If the
			// binary is absent, exec throws, and the catch turns that into false.
			process = Runtime.getRuntime().exec(command);
			// waitFor blocks until the process ends, and any nonzero exit status gives false, for
			// example which finding no su.
			executedSuccesfully = process.waitFor() == 0;
		} catch (Exception e) {
			executedSuccesfully = false;
		} finally {
			if (process != null)
				process.destroy();
		}

		return executedSuccesfully;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Theme and font-size style are applied before super.onCreate so that views created
		// afterward pick them up. The font style is layered onto the theme with force set to true.
		setTheme(ThemeManager.getTheme(this).getStyleRes());
		getTheme().applyStyle(FontManager.getFontSize(this).getStyleRes(), true);
		super.onCreate(savedInstanceState);
		// The saved language replaces the default locale before MessageCatalog.initialize and the
		// getString calls below run.
		String languageToLoad = NetworkUtils.getLanguage(this);
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
		MessageCatalog.initialize();

		// A rooted device never reaches login or setup; this activity finishes right after
		// starting the error screen.
		if (isDeviceRooted()) {
			Intent intent = new Intent(PauseActivity.this, ResponseResult.class);
			Bundle extras = new Bundle();
			String[] s = new String[2];

			s[0] = getString(R.string.rooted_device_error_title);
			s[1] = getString(R.string.rooted_device_error_body);
			// ResponseResult receives the title and body as a two-element String array under the
			// message key. The bundle added next carries no extras.
			intent.putExtra("message", s);
			intent.putExtras(extras);

			startActivity(intent);
			this.finish();

		} else {
			settings = new AppDatabase(PauseActivity.this);

			boolean hasLogins = settings.hasLogins();

			TelephonyManager telephonyManager = ((TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE));

			// Read before the branch, but stored only on the first-run path below.
			String CURRENT_SUBSCRIBER_ID = telephonyManager.getSubscriberId();

			if (hasLogins) {
				AppDatabase db = new AppDatabase(getApplicationContext());
				// Three or more recorded failed logins show the lockout dialog instead of opening
				// login. This activity is not finished in that case.
				if (db.getInvalidLoginCount() >= 3) {
					AppUtils.showTooManyLoginDialog(PauseActivity.this);
				} else {

					Intent intent = new Intent(PauseActivity.this,
							LoginActivity.class);
					// The returning-user path sends sim as false, and the setup path below sends
					// true.
					intent.putExtra("sim", false);
					startActivity(intent);
					PauseActivity.this.finish();
				}

			} else {
				// First run: the stored key_accepted value is reset to empty and the connection
				// type is set to 1. An exception here is only printed, and setup continues.
				try {
					SharedPreferences keyPrefs = PreferenceManager
							.getDefaultSharedPreferences(PauseActivity.this);
					SharedPreferences.Editor keyEditor = keyPrefs.edit();
					keyEditor.putString("key_accepted", "");
					keyEditor.commit();
					NetworkUtils.setConnectionType(getApplicationContext(), 1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// The saved appearance is reset to the configured default theme and medium font.
				// This screen has already used the earlier values at the top of onCreate.
				ThemeManager.setTheme(this, AppConfig.defaultTheme());
				FontManager.setFontSize(this, FontSize.Medium);
				Intent intent;
				// AppConfig.isOtpEnabled picks the first setup screen: the startup wizard when
				// true, password creation otherwise.
				if (AppConfig.isOtpEnabled()) {

					intent = new Intent(PauseActivity.this,
							StartupWizardActivity.class);

				} else {

					intent = new Intent(PauseActivity.this,
							AppCreatePassword.class);

				}
				NetworkUtils.saveSubscriberId(getApplicationContext(),
						CURRENT_SUBSCRIBER_ID);

				intent.putExtra("sim", true);
				startActivity(intent);
				PauseActivity.this.finish();
			}

		}

	}
}
