/*
 * Checks the preview-then-confirm path of ThemeChanger. The stored look starts as Violet with
 * Medium text, and the screen is opened with those as its old codes. Blue is picked and previewed,
 * and the restarted screen is expected to put Violet back in storage while still showing Blue.
 * Pressing OK then stores Blue and returns to Main_Activity.
 */
package com.valvirix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;

import com.valvirix.ayandeh.R;
import com.valvirix.view.appearance.FontManager;
import com.valvirix.view.appearance.FontSize;
import com.valvirix.view.appearance.Theme;
import com.valvirix.view.appearance.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A previewed look is kept only when OK is pressed. */
@RunWith(RobolectricTestRunner.class)
public class ThemeChangerTest {

	@Test
	public void previewKeepsTheOldLookAndOkSavesTheNewOne() {
		Application app = RuntimeEnvironment.getApplication();
		ThemeManager.setTheme(app, Theme.Violet);
		FontManager.setFontSize(app, FontSize.Medium);
		// The extras carry the names of the look already in storage, which the restarted screen is
		// expected to write back after a preview.
		Intent open = new Intent(app, ThemeChanger.class).putExtra("OLD_THEME_CODE", Theme.Violet.getName())
				.putExtra("OLD_FONT_SIZE_CODE", FontSize.Medium.getName());

		ThemeChanger screen = Robolectric.buildActivity(ThemeChanger.class, open).setup().get();
		((Spinner) screen.findViewById(R.id.themeSpinner)).setSelection(Theme.Blue.ordinal());
		// Runs the queued main-looper work so the spinner's new selection is handled before
		// preview is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		screen.findViewById(R.id.preview).performClick();
		// Preview starts a new copy of the screen, and by then Blue is already in storage. The
		// Intent it starts is reused below to build that previewed screen.
		Intent preview = shadowOf(screen).getNextStartedActivity();
		assertEquals(Theme.Blue, ThemeManager.getTheme(app));

		// the restarted screen shows the choice but stores the old look again
		ThemeChanger previewed = Robolectric.buildActivity(ThemeChanger.class, preview).setup().get();
		assertEquals(Theme.Violet, ThemeManager.getTheme(app));
		assertEquals(Theme.Blue.ordinal(), ((Spinner) previewed.findViewById(R.id.themeSpinner)).getSelectedItemPosition());

		previewed.findViewById(R.id.okBtn).performClick();
		assertEquals(Theme.Blue, ThemeManager.getTheme(app));
		Intent main = shadowOf(previewed).getNextStartedActivity();
		assertEquals(Main_Activity.class.getName(), main.getComponent().getClassName());
		// Only CLEAR_TOP is required on the Intent to Main_Activity; other flags are not checked.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
