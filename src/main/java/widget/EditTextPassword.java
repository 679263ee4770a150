/*
 * Password field that strips <, >, (, ), ;, " and ' from every piece of inserted text through a
 * single InputFilter.
 */
package widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

public class EditTextPassword extends android.widget.EditText {
    /**
     * The instance initializer below runs before each constructor body, so filter is already set
     * when setFilters is called.
     */
    InputFilter filter;

    {
        // drops characters that could form markup or script fragments
        filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder filteredStringBuilder = new StringBuilder();

                for (int i = start; i < end; i++) {
                    char currentChar = (char) source.charAt( i );
                    if (currentChar != '<' && currentChar != '>' && currentChar != '(' && currentChar != ')' && currentChar != ';' && currentChar != '"' && currentChar != '\'')
                        filteredStringBuilder.append( currentChar );
                }
                // Returning null tells the platform to accept the source unchanged, spans
                // included. For example, inserting "a<b" builds "ab", whose length 2 differs from
                // 3, so "ab" is inserted instead.
                return (filteredStringBuilder.length() == end - start) ? null : filteredStringBuilder.toString();
            }
        };
    }


    public EditTextPassword(Context context) {
        super(context);
        // setFilters replaces the whole filter array, so here any filters set during inflation,
        // such as a maxLength, are dropped.
        setFilters(new InputFilter[]{filter});
    }

    public EditTextPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters( new InputFilter[]{filter} );
    }
}
