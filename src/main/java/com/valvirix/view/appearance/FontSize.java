/*
 * Lists four font sizes, each with the name that is saved, a title string resource and a style
 * resource; fromName maps a saved name back to a constant.
 */
package com.valvirix.view.appearance;

import com.valvirix.ayandeh.R;

public enum FontSize {
    Small("Small", R.string.small, R.style.FontSize_Small),
    Medium("Medium", R.string.medium, R.style.FontSize_Medium),
    Large("Large", R.string.large, R.style.FontSize_Large),
    Xlarge("Xlarge", R.string.xlarge, R.style.FontSize_Xlarge);

    private int titleRes;
    /**
     * The text that FontManager saves and that fromName matches.
     */
    private String name;
    private int styleRes;

    FontSize(String name, int titleRes, int styleRes) {
        this.name = name;
        this.titleRes = titleRes;
        this.styleRes = styleRes;
    }

    /**
     * Case is ignored, so "large" gives Large; any other name gives Medium, and a null name throws
     * NullPointerException from equalsIgnoreCase.
     */
    public static FontSize fromName(String name) {
        if (name.equalsIgnoreCase("Small"))
            return Small;
        if (name.equalsIgnoreCase("Medium"))
            return Medium;
        if (name.equalsIgnoreCase("Large"))
            return Large;
        if (name.equalsIgnoreCase("Xlarge"))
            return Xlarge;

        return Medium;
    }
    public int getStyleRes() {
        return styleRes;
    }
    public String getName() {
        return name;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
