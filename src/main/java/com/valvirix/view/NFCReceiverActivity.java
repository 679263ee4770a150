/*
 * Reads a money-transfer request from an NFC tag and passes its fields to
 * AcceptRequestMoneyTransferActivity. While resumed, foreground dispatch sends discovered tags
 * back to this activity. onNewIntent stores the new intent, and onResume parses it when its action
 * is NDEF_DISCOVERED. The payload is decoded, split on "/", and checked for shape and bank before
 * it is forwarded. Requests that are offline, malformed or for a foreign bank end in a dialog or
 * in finishing the activity.
 */
package com.valvirix.view;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.com.isc.menu.AppConfig;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.NetworkUtils;
import com.crypto.Signer;
import com.valvirix.ayandeh.R;
import com.valvirix.security.codec.PayloadDecoder;

public class NFCReceiverActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		NfcAdapter.getDefaultAdapter(this).disableForegroundDispatch(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP brings a tag back to this instance through onNewIntent; null filters and tech
		// lists take every tag. onPause disables this dispatch again.
		adapter.enableForegroundDispatch(this, PendingIntent.getActivity(this,
				0, new Intent(this, getClass()).addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP), 0), null,
				(String[][]) null);

		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
			// Parse NFC Tag
			processNfcIntent(getIntent());
		}
	}

	/**
	 * A request needs type A, C or S and a number of 13, 16, 24 or 26 characters;
	 * "A/1234567890123" passes, with 13 digits.
	 */
	private static boolean isWellFormed(String[] parts) {
		return parts.length >= 2
				&& (parts[0].equalsIgnoreCase("A")
						|| parts[0].equalsIgnoreCase("C") || parts[0].equalsIgnoreCase("S")) 
						&& (parts[1].length() == 13 
						|| parts[1].length() == 16 
						|| parts[1].length() == 24 
						|| parts[1].length() == 26);
	}

	/**
	 * Applies only to type A requests that carry a bank name in the fifth field; a name other than
	 * "Examplebank", in any letter case, makes the request foreign.
	 */
	private static boolean isForeignAccountRequest(String[] parts) {
		return parts.length >= 5 && parts[0].equalsIgnoreCase("A") && !parts[4].equalsIgnoreCase("Examplebank");
	}

	/**
	 * Package-visible and static so other activities can reuse it; only a foreign request shows a
	 * dialog, while a malformed one fails silently.
	 */
	static boolean validateRequest(Activity activity, String[] parts) {
		if (!isWellFormed(parts)) {
			return false;
		}

		if (isForeignAccountRequest(parts)) {
			MessageDialog errorDialog = new MessageDialog(activity,
					activity.getString(R.string.error),
					MessageCatalog.format("dest_acc_no_bank_error", AppConfig.bankName(activity)));
			if (activity instanceof NFCReceiverActivity) {
				errorDialog.prepareWithExit((NFCReceiverActivity) activity);
			} else {
				errorDialog.prepare();
			}
			errorDialog.show();
			return false;
		}

		return true;
	}
	
	void processNfcIntent(Intent intent) {
		// Reads only the first record of the first NDEF message.
		NdefMessage msg = (NdefMessage) intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)[0];
		String response = new String(msg.getRecords()[0].getPayload());
		try {
			// Decoders are tried in turn; if both throw, the raw payload text is used unchanged.
			response = Signer.decode(response);
		} catch (Exception e) {
			try {
				response = PayloadDecoder.decode(response);
			} catch (Exception e2) {
			}
		}

		if (NetworkUtils.isConnected(this)) {
			// Fields by position: type, number, then optional amount, payment identity, bank name
			// and mobile number; missing ones are sent as empty strings below.
			String[] data = response.split("/");

			if (!validateRequest(this, data)) {
				// a foreign bank's request leaves its error shown, which closes the reader
				if (!(isWellFormed(data) && isForeignAccountRequest(data))) {
					finish();
				}
				return;
			}

			AppDatabase db = new AppDatabase(this);

			/* Check if user has any bank Account */
			if (!data[0].equalsIgnoreCase("C") && !db.hasBankAccounts()) {
				MessageDialog noAccountMessage = new MessageDialog(this,
						getString(R.string.error),
						getString(R.string.noaccount));
				noAccountMessage.prepareWithExit(this);
				noAccountMessage.show();
			} else {
				Intent intentAccepReqMoneyTrans = new Intent(this,
						AcceptRequestMoneyTransferActivity.class);
				intentAccepReqMoneyTrans.putExtra("type", data[0]);
				intentAccepReqMoneyTrans.putExtra("number", data[1]);
				intentAccepReqMoneyTrans.putExtra("amount",
						data.length >= 3 ? data[2] : "");
				intentAccepReqMoneyTrans.putExtra("identityPayment",
						data.length >= 4 ? data[3] : "");
				intentAccepReqMoneyTrans.putExtra("bankName",
						data.length >= 5 ? data[4] : "");
				intentAccepReqMoneyTrans.putExtra("mobileNO",
						data.length >= 6 ? data[5] : "");
				// Needed because the accept screen is started in a new task.
				intentAccepReqMoneyTrans.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentAccepReqMoneyTrans);
				finish();
			}

		} else {
			NetworkUtils.handleDisconnected(this, new String(response));
		}
	}

}
