/*
 * TextView that reads text from styleable index 0 and applies shaping from the "shaping_required"
 * preference. It then reads the shapeText and reverseText flags from indexes 2 and 3, and these
 * control every later setText call. It also swaps in a custom typeface for the "fa" language, and
 * toString passes through PersianText.extendedDigitsToAscii.
 */
package widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.com.isc.menu.AppConfig;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.valvirix.view.appearance.FontManager;
import com.valvirix.view.ShapedTextAttrs;

import shaping.ShapingUtils;

/**
 * setText is overridden, so every text change is shaped or reversed when shapeText or
 * reverseText is set. This includes changes made by the platform constructor, while both flags are
 * still false.
 */
public class TextView extends android.widget.TextView {
    private Context context;
    /**
     * When both flags are true, shapeText takes precedence and the text is never reversed.
     */
    boolean shapeText, reverseText;

    public TextView(Context context) {
        super(context);
        this.context = context;
        if (AppConfig.isCustomFontEnabled()) {
            String lang = NetworkUtils.getLanguage(context);
            if (lang.equalsIgnoreCase("fa")) {
                Typeface iranSans = FontManager.getTypeface(context);
                setTypeface(iranSans);
            }
        }
    }


    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        // This must be set before isShapingEnabled runs below, since that method passes context to
        // getDefaultSharedPreferences.
        this.context = context;
        final TypedArray a = context.obtainStyledAttributes(attrs, ShapedTextAttrs.Styleable.ShapedText);
        // shapeText and reverseText are still false here, so the XML text from index 0 is not
        // shaped or reversed by setText.
        if (isShapingEnabled()) {
            this.setText(ShapingUtils.shape(a.getString(0)));
        } else {
            this.setText(a.getString(0));
        }
        // The flags are read only after the XML text is set, so that text is not processed a
        // second time.
        shapeText = a.getBoolean(2, false);
        reverseText = a.getBoolean(3, false);
        a.recycle();

        if (AppConfig.isCustomFontEnabled()) {
            String lang = NetworkUtils.getLanguage(context);
            if (lang.equalsIgnoreCase("fa")) {
                Typeface iranSans = FontManager.getTypeface(context);
                setTypeface(iranSans);
            }
        }
    }


    private boolean isShapingEnabled() {
        SharedPreferences shapingPref = PreferenceManager.getDefaultSharedPreferences(context);
        return shapingPref.getBoolean("shaping_required", true);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        // A SpannableStringBuilder is passed through as is and keeps its spans. Other CharSequence
        // types are flattened by toString, so their spans are lost even when neither flag is set.
        if (text instanceof SpannableStringBuilder) {
            super.setText(text, type);
        } else if (text != null) {
            String str = text.toString();
            if (shapeText) {
                str = ShapingUtils.shape(str);
            } else if (reverseText) {
                str = PersianText.reverseRtlRuns(str);
            }
            super.setText(str, type);
        } else {
            super.setText(text, type);
        }

    }

    @Override
    public String toString() {
        // Like CheckedTextView, only the returned description string is converted.
        return PersianText.extendedDigitsToAscii(super.toString());
    }
}
