package com.com.isc.core;

/**
 * In-memory state of the running app: the open session's password, whether the first-run
 * wizard is on screen, and the broadcast names ResponseHandler uses to hand replies to it.
 */
public class AppState {

    // Sent by ResponseHandler while the startup wizard waits for a reply.
    public static final String ACTION_GPRS_ACTIVATED = "com.valvirix.ayandeh.GPRS_ACTIVATED";
    public static final String ACTION_ACCOUNTS_UPDATED = "com.valvirix.ayandeh.ACCOUNTS_UPDATED";
    public static final String ACTION_ACCOUNT_REGISTERED = "com.valvirix.ayandeh.ACCOUNT_REGISTERED";
    public static final String ACTION_PASSWORD_RECOVERED = "com.valvirix.ayandeh.PASSWORD_RECOVERED";
    public static final String EXTRA_PASSWORD = "com.valvirix.ayandeh.EXTRA_PASSWORD";
    public static final String EXTRA_MESSAGE = "com.valvirix.ayandeh.EXTRA_MESSAGE";

    /** The plain password of the open login session; null when no session is open. */
    private static String password = null;

    /** True while StartupWizardActivity is alive: replies go to it as broadcasts. */
    private static boolean startupWizardActive = false;

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String value) {
        password = value;
    }

    public static boolean isStartupWizardActive() {
        return startupWizardActive;
    }

    public static void setStartupWizardActive(boolean active) {
        startupWizardActive = active;
    }
}
