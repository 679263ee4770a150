package com.valvirix.view;

import android.app.Activity;
import android.content.Context;

import com.com.isc.core.AppState;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.NetworkUtils;
import com.valvirix.view.appearance.FontManager;
import com.valvirix.view.appearance.ThemeManager;

/**
 * The look and the session-inactivity rule shared by BaseActivity and BaseActivity2.
 */
class ScreenSupport {

	/** The session ends after two minutes without activity (the time ResponseHandler checks too). */
	static final long SESSION_TIMEOUT = 120000L;

	/**
	 * Applies the stored theme and font size, as PauseActivity does. Must run before
	 * super.onCreate and before any layout is inflated.
	 */
	static void applyLook(Activity activity) {
		activity.setTheme(ThemeManager.getTheme(activity).getStyleRes());
		activity.getTheme().applyStyle(FontManager.getFontSize(activity).getStyleRes(), true);
	}

	/** Every user interaction restarts the inactivity time. */
	static void recordInteraction(Context context) {
		AppDatabase database = new AppDatabase(context);
		database.clearTimeouts();
		database.saveTimeout(System.currentTimeMillis());
	}

	/**
	 * Ends an open session that has been idle too long: the session is cleared, LoginActivity is
	 * started and the screen finishes. Screens shown before login (no session) and the startup
	 * wizard are never redirected. Returns true when the session was ended.
	 */
	static boolean expireIfIdle(Activity activity) {
		if (AppState.getPassword() == null || AppState.isStartupWizardActive())
			return false;
		AppDatabase database = new AppDatabase(activity);
		if (!database.hasTimeout().booleanValue()
				|| System.currentTimeMillis() - database.getTimeout() <= SESSION_TIMEOUT)
			return false;
		NetworkUtils.expireSession(activity);
		activity.finish();
		return true;
	}
}
