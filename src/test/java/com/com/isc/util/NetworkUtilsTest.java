/*
 * Checks the connection type and key that NetworkUtils stores per context, and that isConnected
 * follows whether AppState holds a password.
 */
package com.com.isc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.com.isc.core.AppState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

	@After
	public void closeSession() {
		// Clearing the password after each test keeps isConnected false when the next test starts.
		AppState.setPassword(null);
	}

	@Test
	public void connectionSettingsStartAtSmsWithoutKeyAndAreKept() {
		Context context = RuntimeEnvironment.getApplication();
		// A fresh application reports type 1 and an empty key before either is set.
		assertEquals(1, NetworkUtils.getConnectionType(context));
		assertEquals("", NetworkUtils.getGprsKey(context));
		NetworkUtils.setConnectionType(context, 2);
		NetworkUtils.setGprsKey(context, "778899");
		assertEquals(2, NetworkUtils.getConnectionType(context));
		assertEquals("778899", NetworkUtils.getGprsKey(context));
	}

	@Test
	public void connectedMeansALoginSessionIsOpen() {
		Context context = RuntimeEnvironment.getApplication();
		// No password has been set yet, so no session counts as open.
		assertFalse(NetworkUtils.isConnected(context));
		AppState.setPassword("secret");
		assertTrue(NetworkUtils.isConnected(context));
	}
}
