/*
 * Lists three colour themes, each with the name that is saved, a title string resource and a style
 * resource; fromName turns a saved name back into a constant.
 */
package com.valvirix.view.appearance;

import com.valvirix.ayandeh.R;

public enum Theme {
    Violet("VioletTheme", R.string.violet_theme, R.style.VioletTheme),
    Blue("BlueTheme", R.string.blue_theme, R.style.BlueTheme),
    Cyan("CyanTheme", R.string.cyan_theme, R.style.CyanTheme);

    private int titleRes;
    private String name;
    private int styleRes;

    Theme(String name, int titleRes, int styleRes) {
        this.name = name;
        this.titleRes = titleRes;
        this.styleRes = styleRes;
    }

    /**
     * Matching is exact and case-sensitive, and a null or unknown name throws
     * IllegalStateException instead of returning a default, so callers must pass one of the three
     * names.
     */
    public static Theme fromName(String name) {
        if ("VioletTheme".equals(name)) {
            return Violet;
        }

        if ("BlueTheme".equals(name)) {
            return Blue;
        }

        if ("CyanTheme".equals(name)) {
            return Cyan;
        }

        throw new IllegalStateException("code is not defined");
    }
    public String getName() {
        return name;
    }
    public int getTitleRes() {
        return titleRes;
    }
    public int getStyleRes() { return styleRes; }
}
