package widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.com.isc.menu.AppConfig;
import com.com.isc.util.NetworkUtils;
import com.valvirix.view.appearance.FontManager;

/**
 * Every constructor applies the FontManager typeface only when custom fonts are enabled and the
 * language is "fa" in any letter case, as widget.CheckedTextView does.
 */
public class Button extends android.widget.Button {
    public Button(Context context) {
        super(context);
        applyFont(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (AppConfig.isCustomFontEnabled()) {
            String lang = NetworkUtils.getLanguage(context);
            if (lang.equalsIgnoreCase("fa")) {
                Typeface font = FontManager.getTypeface(context);
                setTypeface(font);
            }
        }
    }
}
