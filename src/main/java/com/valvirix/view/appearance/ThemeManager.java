/*
 * Reads and saves the chosen theme name through NetworkUtils, and falls back to
 * AppConfig.themeName() when nothing is stored or the given theme has no name.
 */
package com.valvirix.view.appearance;

import android.content.Context;

import com.com.isc.menu.AppConfig;
import com.com.isc.util.NetworkUtils;

public class ThemeManager {

    public static Theme getTheme(Context context) {
        String themeName = NetworkUtils.getThemeName(context);
        if (themeName == null)
            themeName = AppConfig.themeName();

        // Theme.fromName throws for unknown names, so both the saved name and the AppConfig
        // fallback must be one of the Theme names.
        return Theme.fromName(themeName);
    }
    public static void setTheme(Context context, Theme t) {
        if (t == null || t.getName() == null || t.getName().equalsIgnoreCase(""))
            NetworkUtils.setThemeName(context, AppConfig.themeName());
        else
            NetworkUtils.setThemeName(context, t.getName());

    }

}
