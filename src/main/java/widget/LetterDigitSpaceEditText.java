/*
 * Edit field that only accepts letters, digits and space characters. It extends this package's
 * EditText, so the two-argument constructor also gets that class's hint shaping.
 */
package widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import java.util.Arrays;

public class LetterDigitSpaceEditText extends EditText {
    InputFilter filter;

    {
        // keeps only letters, digits and spaces
        filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder filteredStringBuilder = new StringBuilder();

                for (int i = start; i < end; i++) {
                    char currentChar = (char) source.charAt( i );
                    // isLetterOrDigit accepts any script, Persian digits included. isSpaceChar is
                    // true for Unicode space separators such as a no-break space, but false for
                    // tab and newline.
                    if (Character.isLetterOrDigit( currentChar ) || Character.isSpaceChar( currentChar ))
                        filteredStringBuilder.append( currentChar );
                }

                // For example, inserting "ab-1" keeps "ab1", whose length 3 differs from 4, so
                // "ab1" replaces the input. Fully valid input returns null and is kept as is.
                return (filteredStringBuilder.length() == end - start) ? null : filteredStringBuilder.toString();
            }
        };
    }

    public LetterDigitSpaceEditText(Context context) {
        super(context);
        // Unlike the two-argument constructor, this one replaces any filters already present.
        setFilters(new InputFilter[]{filter});
    }

    public LetterDigitSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This appends to the existing filter array, so an android:maxLength limit survives.
        InputFilter[] current = getFilters();
        // The copy is one slot longer, and its last slot stays null until it is filled on the next
        // line.
        InputFilter[] filters = Arrays.copyOf(current, current.length + 1);
        filters[current.length] = filter;
        setFilters(filters);
    }
}
