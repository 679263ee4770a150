/*
 * Builds each list row through ArrayAdapter's standard view and applies the FontManager typeface
 * when AppConfig enables custom fonts and the app language is "fa". getView passes straight to
 * getFontView, so both give the same styled row.
 */
package com.com.isc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.com.isc.menu.AppConfig;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.NumberFormatter;
import com.valvirix.view.appearance.FontManager;

import java.util.List;

/**
 * Populates item views with a specific font
 */
public class FontArrayAdapter extends ArrayAdapter<String> {
    /**
     * Kept so the language check and the typeface lookup can run for every row.
     */
    private Context context;

    public FontArrayAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        this.context = context;
    }

    public FontArrayAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
        this.context = context;
    }

    /**
     * The cast needs the root of the resource layout to be a TextView. The font check runs on
     * every call, so rows built after a setting changes follow the new setting.
     */
    public TextView getFontView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        if (AppConfig.isCustomFontEnabled() && NetworkUtils.getLanguage(context).equalsIgnoreCase("fa")) {
            Typeface font = FontManager.getTypeface(context);
            view.setTypeface(font);
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getFontView(position, convertView, parent);
    }

    @Override
    public String toString() {
        // Passes the inherited text through NumberFormatter.localizeDigits.
        return NumberFormatter.localizeDigits(super.toString());
    }
}
