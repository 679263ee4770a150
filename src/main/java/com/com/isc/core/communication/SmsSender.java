/*
 * Sends a message by SMS and shows a short confirmation once the first send result is reported.
 * sendSms registers a one-off receiver for the SENT action, which the PendingIntent fires; a
 * RESULT_OK result cancels the listener and shows a toast after one second. When
 * AppConfig.isWillowEnabled() is true, the text is turned into bytes and sent as data SMS to the
 * manifest "port", split into numbered chunks if it is longer than 132 characters. Otherwise it
 * goes as a multipart text message. resultHandled is shared state: it is set by the first result,
 * and nothing shown clears it.
 */
package com.com.isc.core.communication;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.com.isc.core.Cancellable;
import com.com.isc.menu.AppConfig;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

import widget.TextView;

public class SmsSender extends ContextWrapper {
	private Cancellable listener;

	/**
	 * Once set by the first sent-result callback this is never cleared in this class, so each
	 * SmsSender instance acts on only one send result.
	 */
	private boolean resultHandled = false;

	private boolean wait = false;

	private Context c;

	public SmsSender(Context base, Cancellable listener) {
		super(base);
		c = base;
		this.listener = listener;
	}

	public void sendSms(String address, String message, final boolean isPlainSms) {
		// All chunks and parts share this single PendingIntent, so each of them reports to the
		// same SENT action.
		PendingIntent sentPI = PendingIntent.getBroadcast(c, 0, new Intent(
				SENT), 0);

		LinearLayout layout;
		layout = (LinearLayout) ((LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE))
																		.inflate(R.layout.custom_toast, null);

		final TextView messageView = (TextView) layout
				.findViewById(R.id.message);

		final Toast t = new Toast(getApplicationContext());
		t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		t.setDuration(Toast.LENGTH_LONG);
		t.setView(layout);

		c.registerReceiver(new BroadcastReceiver() {

					@Override
					public void onReceive(Context arg0, Intent arg1) {
						// The guard and the unregister call keep later SENT broadcasts from
						// triggering more toasts or listener cancellations.
						if(resultHandled)
							return;
						resultHandled = true;
						c.unregisterReceiver(this);
						// Only RESULT_OK is acted on; any other result code ends handling with no
						// feedback to the user.
						switch (getResultCode()) {
						case Activity.RESULT_OK:
							listener.cancel();							
							// The toast text and display are delayed by 1000 ms on a separate
							// thread, and the wording depends on isPlainSms.
							final Thread t2 = new Thread(new Runnable() {
								public void run() {
									try {	
										Thread.sleep(1000);		
										
										if(isPlainSms)
											messageView.setText(getString(R.string.smssend));
										else									
											messageView.setText(getString(R.string.smsmsgsend));
										t.show();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							});	
							
							t2.start();
							break;
						}
					}
				}, new IntentFilter(SENT));

		SmsManager smsManager = SmsManager.getDefault();

		if (AppConfig.isWillowEnabled()) {
			ApplicationInfo app = null;
			try {
				app = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			Integer pd = (Integer) app.metaData.get("port");

			// The meta-data integer is converted through its string form, so 7000 becomes the
			// short 7000, while a value above 32767 makes Short.valueOf throw.
			Short port = Short.valueOf(String.valueOf(pd));
			// A message of exactly 132 characters is still sent as one part. A message of 250
			// characters gives ceil(250/114) = 3 chunks, covering characters 0-114, 114-228 and
			// 228-250.
			if (message.length() > 132) {
				// long payloads go as numbered chunks: text-timestamp-count-index#
				int sendPart = 114;
				int sizeOfSending = (int) Math.ceil((double) message.length() / sendPart);
				long timeStamp = System.currentTimeMillis();

				// A single timestamp is shared by every chunk of one message, so the chunks can be
				// grouped together by it.
				String numberOfStamp = String.valueOf(timeStamp);
				for (int i = 0; i < sizeOfSending; i++) {
					int start = i * sendPart;
					// The last chunk always ends at the message length, which keeps it shorter
					// than 114 characters whenever the length isn't a multiple of 114.
					int end = (i == sizeOfSending - 1) ? message.length() : i * sendPart + sendPart;

					String mes = message.substring(start, end) + "-" + numberOfStamp + "-" + sizeOfSending + "-" + String.valueOf(i) + "#";

					byte[] data = PersianText.stringToBytes(mes);

					smsManager.sendDataMessage(address, null, port, data, sentPI, null);
				}
			} else {
				// A message that isn't split gets only the "#" terminator, with no timestamp,
				// count or index.
				byte[] data = PersianText.stringToBytes(message + "#");
				smsManager.sendDataMessage(address, null, port, data, sentPI, null);
			}
		} else {
			// divideMessage splits the text into parts sized for the carrier, and the same
			// PendingIntent is added once for each part.
			ArrayList<String> parts = SmsManager.getDefault()
					.divideMessage(message);

			ArrayList<PendingIntent> messageIntents = new ArrayList<PendingIntent>();

			for (int i = 0; i < parts.size(); i++) {
				messageIntents.add(sentPI);
			}

			smsManager.sendMultipartTextMessage(address, null, parts,
					messageIntents, null);
		}
	}

	/**
	 * This action string links the PendingIntent created in sendSms with the IntentFilter of the
	 * receiver registered there.
	 */
	final String SENT = "SMS_SENT";

	/**
	 * For every PDU this receiver appends the originating address, a separator line and the
	 * message body, then shows the whole text as a short toast.
	 */
	private BroadcastReceiver sentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sms_from = "Text SMS from ";
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] pdusObj = (Object[]) bundle.get("pdus");
				SmsMessage[] messages = new SmsMessage[pdusObj.length];
				for (int i = 0; i < messages.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
					sms_from += messages[i].getOriginatingAddress();
					sms_from += "\n*****TEXT MESSAGE*****\n";
					String body = messages[i].getMessageBody().toString();
					sms_from += body;
				}
				Toast.makeText(context, sms_from, Toast.LENGTH_SHORT).show();
			}
		}

	};

}
