/*
 * Checks that the stored theme and font size reach a screen's styling. A ContextThemeWrapper is
 * built from ThemeManager's theme style, with FontManager's size style laid over it. The window
 * background colour and the medium text size are then read back, first with nothing stored and
 * again after storing Cyan and Xlarge.
 */
package com.valvirix.view.appearance;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.valvirix.ayandeh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppearanceTest {

	// a screen styled as PauseActivity styles it
	private static ContextThemeWrapper screen(Context app) {
		ContextThemeWrapper screen = new ContextThemeWrapper(app, ThemeManager.getTheme(app).getStyleRes());
		// force is true so the font-size style's attributes replace any the theme already set.
		screen.getTheme().applyStyle(FontManager.getFontSize(app).getStyleRes(), true);
		return screen;
	}

	private static int color(Context screen, int attr) {
		TypedValue value = new TypedValue();
		screen.getTheme().resolveAttribute(attr, value, true);
		// With references resolved, data holds the final colour value, which is compared with the
		// colour resources below.
		return value.data;
	}

	private static float mediumTextSize(Context screen) {
		TypedValue value = new TypedValue();
		screen.getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, value, true);
		// textAppearanceMedium resolves to a style, and textSize is read from that style.
		// getDimension converts it to pixels, so 18sp comes back as 18 times scaledDensity, as the
		// expected values below assume.
		TypedArray a = screen.obtainStyledAttributes(value.resourceId, new int[]{android.R.attr.textSize});
		float size = a.getDimension(0, 0);
		a.recycle();
		return size;
	}

	@Test
	public void storedThemeAndFontSizeStyleTheScreens() {
		Context app = RuntimeEnvironment.getApplication();
		float sp = app.getResources().getDisplayMetrics().scaledDensity;

		// nothing stored: the default theme and medium text
		Context first = screen(app);
		assertEquals(app.getColor(R.color.violet_theme_background), color(first, android.R.attr.windowBackground));
		assertEquals(18 * sp, mediumTextSize(first), 0.01);

		ThemeManager.setTheme(app, Theme.Cyan);
		FontManager.setFontSize(app, FontSize.Xlarge);
		Context changed = screen(app);
		assertEquals(app.getColor(R.color.cyan_theme_background), color(changed, android.R.attr.windowBackground));
		assertEquals(24 * sp, mediumTextSize(changed), 0.01);
	}
}
