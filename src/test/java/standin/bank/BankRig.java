package standin.bank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.com.isc.core.communication.SmsReceiver;
import com.com.isc.menu.AppConfig;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * Test glue: joins the stand-in bank to the app under Robolectric, by SMS (through
 * ShadowBankSmsManager) or by HTTPS (a local server; bank.baseUrl points the app at it).
 */
public class BankRig {

	public static final String MOBILE = "09121234567";

	public final StandInBank bank = new StandInBank(MOBILE);
	private HttpsBank https;

	public BankRig() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(MOBILE);
	}

	/** Replies go back as data-SMS broadcasts to the manifest's port. */
	public SmsLink smsLink() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int port = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getInt("port");
		// Robolectric registers manifest receivers by action only, and such a filter refuses an
		// intent with data; the manifest's data filter is given here as well.
		IntentFilter dataSms = new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
		dataSms.addDataScheme("sms");
		dataSms.addDataAuthority("localhost", String.valueOf(port));
		app.registerReceiver(new SmsReceiver(), dataSms);
		SmsLink link = new SmsLink(app, bank, port, AppConfig.supportPhone());
		ShadowBankSmsManager.link = link;
		return link;
	}

	/**
	 * Starts the HTTPS server with the test key pair (target/standin-bank.p12, made by keytool
	 * for localhost; it is also the test JVM's trust store) and points the app at it.
	 */
	public void startHttps() throws Exception {
		String store = System.getProperty("javax.net.ssl.trustStore", "target/standin-bank.p12");
		String password = System.getProperty("javax.net.ssl.trustStorePassword", "standin");
		if (!new File(store).exists()) {
			new File(store).getAbsoluteFile().getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-keystore", store, "-storetype", "PKCS12", "-storepass", password, "-alias", "bank",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-ext",
					"SAN=dns:localhost,ip:127.0.0.1").inheritIO().start();
			if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		System.setProperty("javax.net.ssl.trustStore", store);
		System.setProperty("javax.net.ssl.trustStorePassword", password);
		https = new HttpsBank(bank, store, password.toCharArray());
		System.setProperty("bank.baseUrl", https.baseUrl());
	}

	/** The bank's balance of its customer's account with this number. */
	public long balance(String account) {
		return bank.account(account).balance;
	}

	/** Sets that balance, such as an overdraft. */
	public void setBalance(String account, long balance) {
		bank.account(account).balance = balance;
	}

	public void stop() {
		ShadowBankSmsManager.reset();
		if (https != null) {
			https.stop();
			System.clearProperty("bank.baseUrl");
		}
	}

	/** Runs the main looper until the app starts a screen or the time is up (HTTPS replies). */
	public static Intent awaitStartedActivity(long millis) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + millis;
		Intent started;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(app).getNextStartedActivity();
			if (started == null) {
				Thread.sleep(20);
			}
		} while (started == null && System.currentTimeMillis() < end);
		return started;
	}
}
