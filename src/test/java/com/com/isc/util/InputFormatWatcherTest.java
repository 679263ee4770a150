/*
 * Feeds one mixed string through an EditText that carries an InputFormatWatcher and checks what
 * each format keeps: extended Arabic-Indic and Arabic-Indic digits come out as ASCII, and
 * characters the format does not allow are removed.
 */
package com.com.isc.util;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputFormatWatcherTest {

	private static String typed(InputFormatWatcher.FormatType type, String text) {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		// A null type picks the one-argument constructor, so the default format runs through the
		// same helper.
		field.addTextChangedListener(type == null ? new InputFormatWatcher(field) : new InputFormatWatcher(type, field));
		field.setText(text);
		return field.getText().toString();
	}

	@Test
	public void persianAndArabicDigitsBecomeAsciiAndDisallowedCharactersGo() {
		String input = "\u06F1\u06F2" + "3a-\u0664 \u0628";
		assertEquals("1234", typed(InputFormatWatcher.FormatType.DIGIT, input));
		// the one-argument form allows digits and ASCII letters
		assertEquals("123a4", typed(null, input));
		assertEquals("123a-4 \u0628", typed(InputFormatWatcher.FormatType.DIGIT_EN_FA_LETTER_SYMBOLE, input));
	}
}
