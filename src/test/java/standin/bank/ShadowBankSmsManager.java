package standin.bank;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;

import java.nio.charset.StandardCharsets;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test glue: every SMS the app sends is recorded (Robolectric's own shadow keeps only the last
 * one), reported as sent (RESULT_OK) and handed to the stand-in bank's SMS link, if one is set.
 */
@Implements(SmsManager.class)
public class ShadowBankSmsManager extends ShadowSmsManager {

	/** The bank's gateway; null to only record. */
	public static SmsLink link;

	/**
	 * What the app sent during the running test, one entry per message, as the characters it
	 * carried (each test has its own application; messages of an earlier one are dropped).
	 */
	public static final List<String> sent = new AbstractList<String>() {
		private final List<String> items = new ArrayList<String>();
		private Object application;

		private List<String> items() {
			if (application != RuntimeEnvironment.getApplication()) {
				items.clear();
				application = RuntimeEnvironment.getApplication();
			}
			return items;
		}

		@Override
		public String get(int index) {
			return items().get(index);
		}

		@Override
		public int size() {
			return items().size();
		}

		@Override
		public void add(int index, String text) {
			items().add(index, text);
		}

		@Override
		public String remove(int index) {
			return items().remove(index);
		}
	};

	public static void reset() {
		link = null;
		sent.clear();
	}

	private static SmsManager defaultManager;

	/**
	 * The platform makes its default SmsManager once per test environment, possibly while a test
	 * without this shadow runs; this one is always made while this shadow is active.
	 */
	@Implementation
	protected static SmsManager getDefault() {
		if (defaultManager == null) {
			defaultManager = ReflectionHelpers.callConstructor(SmsManager.class, ClassParameter.from(Context.class, null),
					ClassParameter.from(int.class, Integer.MAX_VALUE));
		}
		return defaultManager;
	}

	@Implementation
	@Override
	protected void sendDataMessage(String destinationAddress, String scAddress, short destinationPort, byte[] data,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		super.sendDataMessage(destinationAddress, scAddress, destinationPort, data, sentIntent, deliveryIntent);
		handOn(destinationAddress, new String(data, StandardCharsets.ISO_8859_1), sentIntent);
	}

	@Implementation
	@Override
	protected void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		handOn(destinationAddress, text, sentIntent);
	}

	@Implementation
	@Override
	protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
		super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
		StringBuilder text = new StringBuilder();
		for (String part : parts) {
			text.append(part);
		}
		handOn(destinationAddress, text.toString(), sentIntents == null || sentIntents.isEmpty() ? null : sentIntents.get(0));
	}

	private static void handOn(String destination, String text, PendingIntent sentIntent) {
		sent.add(text);
		if (sentIntent != null) {
			try {
				sentIntent.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
			} catch (PendingIntent.CanceledException ex) {
				throw new IllegalStateException(ex);
			}
		}
		// a link left by an earlier test (another application) is not used
		if (link != null && link.context == RuntimeEnvironment.getApplication()) {
			link.onMessage(destination, text);
		}
	}
}
