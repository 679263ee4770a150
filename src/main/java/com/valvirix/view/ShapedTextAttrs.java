package com.valvirix.view;

import com.valvirix.ayandeh.R;

/**
 * The attributes widget.TextView and widget.EditText read from XML. obtainStyledAttributes needs
 * the ids in ascending order: the platform's text and hint, then shapeText and reverseText as
 * declared in res/values/attrs.xml.
 */
public class ShapedTextAttrs {

    public static final class Styleable {
        /** 0 = text, 1 = hint, 2 = shapeText, 3 = reverseText */
        public static final int[] ShapedText = {android.R.attr.text, android.R.attr.hint,
                R.attr.shapeText, R.attr.reverseText};
    }
}
