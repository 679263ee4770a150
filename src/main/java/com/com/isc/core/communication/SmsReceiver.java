/*
 * Handles incoming SMS broadcasts in two ways, chosen by whether the intent carries a data string.
 * With a data string, the port taken from that string must equal the integer "port" meta-data of
 * the app. In that case the bodies of all PDUs are joined, handed to
 * ResponseHandler.processResponse with PaymentRequest's current activity, the broadcast is aborted
 * and the payment layout is hidden. Without a data string, and only when one of the four AppConfig
 * flags is set, a text message is parsed only if its first PDU's sender matches a stored bill
 * sender number. That message is then passed to the parser that ResponseParserFactory picks for
 * it.
 */
package com.com.isc.core.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;

import com.com.isc.core.communication.parser.ResponseParserFactory;
import com.com.isc.menu.AppConfig;
import com.com.isc.model.BillSender;
import com.com.isc.model.PaymentRequest;
import com.com.isc.util.AppDatabase;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String dataSchemStr = intent.getDataString();
		
		if(dataSchemStr != null) {			
			// The port is the last colon-separated token; for example, "a:b:7000" leaves port as
			// "7000". A string with no tokens keeps the default "0", and a non-numeric last token
			// makes parseInt throw.
			StringTokenizer tokenizer = new StringTokenizer(dataSchemStr, ":");
			String port = "0";
			while (tokenizer.hasMoreElements()) {
				port = (String) tokenizer.nextElement();
			}
			int receivedPort = Integer.parseInt(port);

			ApplicationInfo app = null;
			try {
				app = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// The port declared in the manifest meta-data is read as an Integer and must match
			// exactly before any PDU is read.
			int appPort = (Integer) app.metaData.get("port");
			if (receivedPort == appPort) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Object[] pdusObj = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[pdusObj.length];

					String message = "";
					// The PDUs of a multipart message are decoded in the order delivered and their
					// bodies concatenated into one response text.
					for (int i = 0; i < messages.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
						message += messages[i].getMessageBody();
					}

					new ResponseHandler(context, true).processResponse(message, true, PaymentRequest.getCurrentActivity());
					// Aborting keeps this ordered broadcast from reaching lower-priority receivers
					// once the response has been processed.
					this.abortBroadcast();
					try {
						if (PaymentRequest.getLayout() != null)
							PaymentRequest.getLayout().setVisibility(View.INVISIBLE);
					} catch (Exception ex) {
					}
				}
			}
		} else if (AppConfig.isWillow() || AppConfig.isHarbor() || AppConfig.isMaple() || AppConfig.isCedarBank()) {
			AppDatabase prefs = new AppDatabase(context);
			ArrayList<BillSender> billSenders = prefs.getBillSenders();

			// With no stored bill senders, no message can match, so the broadcast is ignored
			// without reading the PDUs.
			if(billSenders == null || billSenders.size() == 0) return;

			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				Object[] pdusObj = (Object[]) bundle.get("pdus");
				SmsMessage[] messages = new SmsMessage[pdusObj.length];

				String message = "";
				boolean isTrusted = false;

				for (int i = 0; i < messages.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
					// The sender is always read from the first PDU, and it is compared only when i
					// is 0.
					String sender = messages[0].getOriginatingAddress();

					// only messages from a registered bill sender are handled
					if(i == 0) {
						for (BillSender sndr : billSenders) {
							// A stored number such as "2000" matches the senders "2000", "02000",
							// "00982000" and "+982000".
							if (sender != null && sndr.getNumber() != null && (sender.equals(sndr.getNumber()) || sender.equals("0" + sndr.getNumber()) || sender.equals("0098" + sndr.getNumber()) || sender.equals("+98" + sndr.getNumber())))
								isTrusted = true;
						}
						// Returning here, before any body is appended, means nothing from an
						// unmatched sender reaches a parser.
						if (!isTrusted) return;
					}

					message += messages[i].getMessageBody();
				}

				String sender = messages[0].getOriginatingAddress();
				// The parser is selected from the full joined text, so the message content decides
				// which parse logic runs.
				ResponseParserFactory.createParser(message).parse(context, sender, message);
			}
		}
    }
}
