/*
 * Reads and saves the user's font size by name through NetworkUtils, defaulting to Medium, and
 * loads the main typeface from the app's assets.
 */
package com.valvirix.view.appearance;

import android.content.Context;
import android.graphics.Typeface;

import com.com.isc.util.NetworkUtils;

public class FontManager {

    public static FontSize getFontSize(Context context) {
        String fontName = NetworkUtils.getFontSizeName(context);
        // A missing stored name becomes Medium here, and an unknown name also ends as Medium
        // through FontSize.fromName.
        if (fontName == null)
            fontName = FontSize.Medium.getName();

        return FontSize.fromName(fontName);
    }
    public static void setFontSize(Context context, FontSize fontSize) {
        // A null size, a null name or an empty name saves Medium instead.
        if (fontSize == null || fontSize.getName() == null || fontSize.getName().equalsIgnoreCase(""))
            fontSize = FontSize.Medium;

        NetworkUtils.setFontSizeName(context, fontSize.getName());
    }

    public static Typeface getTypeface(Context context)
    {
        Typeface font = null;
        if (font == null)
        {
            // Builds a new Typeface on each call from "fonts/" plus the main font's file name.
            font = Typeface.createFromAsset(context.getAssets(), "fonts/" + AppFont.MAIN_FONT.getFileName());
        }

        return font;
    }

}
