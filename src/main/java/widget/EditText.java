/*
 * Edit field whose XML hint, read from styleable index 1, is run through ShapingUtils.shape unless
 * the "shaping_required" preference is false.
 */
package widget;

import shaping.ShapingUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.valvirix.view.ShapedTextAttrs;

public class EditText extends android.widget.EditText {

    /**
     * This is kept for isShapingEnabled, which reads the default shared preferences. The
     * one-argument constructor sets no hint.
     */
    private Context context;

    public EditText(Context context) {
        super(context);
        this.context = context;
    }


    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        this.context = context;
        final TypedArray a = context.obtainStyledAttributes(attrs, ShapedTextAttrs.Styleable.ShapedText);
        if (isShapingEnabled()) {
            this.setHint(ShapingUtils.shape(a.getString(1)));
        } else {
            this.setHint(a.getString(1));
        }
        // The TypedArray must be recycled after reading, and the hint has already been copied out
        // by this point.
        a.recycle();
    }


    private boolean isShapingEnabled() {
        SharedPreferences shapingPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key defaults to true, so shaping stays on until the preference is stored as
        // false.
        return shapingPref.getBoolean("shaping_required", true);
    }
}
