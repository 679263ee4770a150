/*
 * Swaps in a custom typeface when custom fonts are enabled and the context's language is "fa".
 * toString passes the platform string through PersianText.extendedDigitsToAscii.
 */
package widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.com.isc.menu.AppConfig;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.valvirix.view.appearance.FontManager;

public class CheckedTextView extends android.widget.CheckedTextView {
    public CheckedTextView(Context context) {
        // This calls super directly rather than this(context, null), so the font check is repeated
        // in each constructor. A change to one copy must be made in all three.
        super(context, null);
        if (AppConfig.isCustomFontEnabled()) {
            String lang = NetworkUtils.getLanguage(context);
            // The comparison ignores case, so "FA" also matches. Any other language keeps the
            // default typeface.
            if (lang.equalsIgnoreCase("fa")) {
                Typeface iranSans = FontManager.getTypeface(context);
                setTypeface(iranSans);
            }
        }
    }


    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (AppConfig.isCustomFontEnabled()) {
            String lang = NetworkUtils.getLanguage(context);
            if (lang.equalsIgnoreCase("fa")) {
                Typeface iranSans = FontManager.getTypeface(context);
                setTypeface(iranSans);
            }
        }
    }

    public CheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (AppConfig.isCustomFontEnabled()) {
            String lang = NetworkUtils.getLanguage(context);
            if (lang.equalsIgnoreCase("fa")) {
                Typeface iranSans = FontManager.getTypeface(context);
                setTypeface(iranSans);
            }
        }
    }

    @Override
    public String toString() {
        // Only the returned string is converted; the view's displayed text is left unchanged.
        return PersianText.extendedDigitsToAscii(super.toString());
    }
}
