package com.valvirix.view;

import android.app.Application;
import android.preference.PreferenceManager;

import com.com.isc.core.AppState;
import com.com.isc.util.MessageCatalog;
import com.crypto.Codec;

import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.bank.BankRig;

/**
 * Base of the screen tests that talk to the stand-in bank by SMS: a fresh store, sounds off, the
 * bank joined and a logged-in session. Subclasses add their own set-up in their own @Before.
 */
public abstract class BankSession {

	private static final String PASSWORD = "Kite4Mon9x";

	protected Application app;
	protected BankRig rig;

	@Before
	public void startSession() throws Exception {
		Screens.freshDatabase();
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sound_enabled", false).commit();
		rig = new BankRig();
		rig.smsLink();
		// a logged-in session: its password keys the stored values and the requests' session key
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(PASSWORD.getBytes());
		Codec.setKey(digest.digest());
		AppState.setPassword(PASSWORD);
		// the texts the program's start (PauseActivity) loads, which a resumed step reads
		MessageCatalog.initialize();
	}

	@After
	public void endSession() {
		AppState.setPassword(null);
		rig.stop();
	}
}
