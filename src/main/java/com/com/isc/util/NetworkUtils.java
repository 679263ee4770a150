package com.com.isc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.com.isc.core.AppState;
import com.valvirix.view.LoginActivity;

import java.util.List;

/**
 * The app's settings store (default SharedPreferences) and the session helpers built on it.
 */
public class NetworkUtils {

    /** Connection types: requests go by SMS, or over the internet (GPRS). */
    public static final int CONNECTION_SMS = 1;
    public static final int CONNECTION_GPRS = 2;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** 1 = SMS (the default: it needs no activation), 2 = internet. */
    public static int getConnectionType(Context context) {
        return prefs(context).getInt("connection_type", CONNECTION_SMS);
    }

    public static void setConnectionType(Context context, int type) {
        prefs(context).edit().putInt("connection_type", type).commit();
    }

    /** The customer key the "int" reply gives; "" until internet mode is activated. */
    public static String getGprsKey(Context context) {
        return prefs(context).getString("gprs_key", "");
    }

    public static void setGprsKey(Context context, String key) {
        prefs(context).edit().putString("gprs_key", key).commit();
    }

    public static String getLanguage(Context context) {
        return prefs(context).getString("language", "fa");
    }

    /** The SIM's line number, or "" when it is unknown or may not be read. */
    public static String getMobileNumber(Context context) {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = tm.getLine1Number();
            }
        } catch (SecurityException e) {
            number = null;
        }
        return number == null ? "" : number;
    }

    /** null when no theme was chosen yet. */
    public static String getThemeName(Context context) {
        return prefs(context).getString("theme", null);
    }

    public static void setThemeName(Context context, String name) {
        prefs(context).edit().putString("theme", name).commit();
    }

    /** null when no font size was chosen yet. */
    public static String getFontSizeName(Context context) {
        return prefs(context).getString("font_size", null);
    }

    public static void setFontSizeName(Context context, String name) {
        prefs(context).edit().putString("font_size", name).commit();
    }

    /** The newest version the bank announced; the installed version until it announces one. */
    public static String getLatestVersion(Context context) {
        String installed = null;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            installed = null;
        }
        return prefs(context).getString("latest_version", installed);
    }

    public static void setLatestVersion(Context context, String version) {
        prefs(context).edit().putString("latest_version", version).commit();
    }

    public static boolean isUpdateAlertEnabled(Context context) {
        return prefs(context).getBoolean("update_alert", false);
    }

    public static void setUpdateAlertEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("update_alert", enabled).commit();
    }

    public static boolean hasUnreadMessages(Context context) {
        return prefs(context).getBoolean("has_new_message", false);
    }

    public static void setHasNewMessage(Context context, boolean hasNew) {
        prefs(context).edit().putBoolean("has_new_message", hasNew).commit();
    }

    public static boolean isSoundEnabled(Context context) {
        return prefs(context).getBoolean("sound_enabled", true);
    }

    /** True while this process is the one the user sees. */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** A login session is open. */
    public static boolean isConnected(Context context) {
        return AppState.getPassword() != null;
    }

    /** No session is open: the payload waits for the login screen, never acted on without it. */
    public static void handleDisconnected(Context context, String payload) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pendingRequest", payload);
        context.startActivity(intent);
    }

    /** Closes the session after inactivity and asks for the password again. */
    public static void expireSession(Context context) {
        AppState.setPassword(null);
        AppDatabase.getInstance(context).clearTimeouts();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** A new password was just created: the invalid-login count starts again. */
    public static void initialize(Context context) {
        AppDatabase.getInstance(context).resetInvalidLogin();
    }

    public static void saveSubscriberId(Context context, String subscriberId) {
        prefs(context).edit().putString("subscriber_id", subscriberId).commit();
    }

    /** The app keeps no in-memory branch data, so there is nothing to clear. */
    public static void clearCaches(Context context) {
    }
}
