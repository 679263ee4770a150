/*
 * Checks AppConfig's card-prefix match and the names it reads. The prefix must equal a bank code
 * in full, and the bank name comes from the string resources.
 */
package com.com.isc.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	@Test
	public void cardPrefixMustMatchABankCodeExactly() {
		assertTrue(AppConfig.matchesCardPrefix("636214"));
		// A prefix one digit short or one digit long both fail, so only an exact match counts.
		assertFalse(AppConfig.matchesCardPrefix("63621"));
		assertFalse(AppConfig.matchesCardPrefix("6362140"));
	}

	@Test
	public void namesComeFromTheAppResources() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getString(com.valvirix.ayandeh.R.string.ayandehbank), AppConfig.bankName(context));
		assertEquals("VioletTheme", AppConfig.themeName());
	}
}
