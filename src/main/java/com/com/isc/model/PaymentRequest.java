/*
 * Sends one payment command, signed or encrypted with the session key from AppDatabase. Over the
 * SMS channel it goes to the support number with a 30-second timeout dialog, and otherwise it goes
 * through an SmsRequestTask. cancel stops that timeout from showing and closes the current
 * activity. The activity and layout live in static fields, so each new request or setLayout call
 * replaces the values every instance sees.
 */
package com.com.isc.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.crypto.Codec;
import com.crypto.KeyedEncryptor;
import com.crypto.Signer;
import com.com.isc.core.Cancellable;
import com.com.isc.core.communication.SmsRequestTask;
import com.com.isc.core.communication.SmsSender;
import com.com.isc.menu.AppConfig;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;
import com.valvirix.view.BaseActivity;
import com.valvirix.view.CalculateSheba;
import com.valvirix.view.Main_Activity;
import com.valvirix.view.MessageDialog;
import com.valvirix.view.PauseActivity;

import java.io.Serializable;

public class PaymentRequest implements Cancellable, Serializable {

	/**
	 * Overwritten by every constructor call. The timeout runnable and cancel therefore act on the
	 * activity of the latest request.
	 */
	static private Activity currentActivity;

	private static RelativeLayout layout;
	private Context context;
	private boolean silent = false;
	private boolean cancelled = false;
	/**
	 * Holds the progress dialog first, then the error dialog once the timeout fires.
	 */
	private MessageDialog progressDialog;

	public PaymentRequest(Context context, Activity currentActivity) {
		super();
		this.context = context;
		PaymentRequest.currentActivity = currentActivity;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static RelativeLayout getLayout() {
		return layout;
	}

	/**
	 * Casts context to BaseActivity and needs a focused view. Any failure, such as no focus, is
	 * swallowed and leaves the keyboard as it is.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(((BaseActivity) context).getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	@Override
	public void cancel() {
		// Setting the flag first keeps the pending 30-second runnable from replacing the progress
		// dialog with the error dialog.
		cancelled = true;

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Main_Activity and CalculateSheba stay open on cancel; any other current activity is
		// finished.
		if (currentActivity != null && !(currentActivity instanceof Main_Activity)
				&& !(currentActivity instanceof CalculateSheba)) {
			currentActivity.finish();
		}
	}

	/**
	 * Static like currentActivity, so getLayout returns the layout of whichever request set it
	 * last.
	 */
	public void setLayout(RelativeLayout layout) {
		PaymentRequest.layout = layout;
	}

	public void sendRequest(String text, final boolean encrypt, final String telNo, final boolean currentActivityConstraint) {

		// requests starting with "int" always go by SMS
		int sendMode = !text.startsWith("int") ? NetworkUtils.getConnectionType(context) : 1;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		KeyedEncryptor kd = new KeyedEncryptor();
		String cmdEnc = "";

		if (encrypt) {

			try {
				String symKey = AppDatabase.getInstance(context).getEncryptionKey();
				// With no stored key, a new session key is generated and key_accepted is cleared.
				// This sends the next message down the signed branch rather than the encrypted
				// one.
				if (symKey == null || symKey.equals("")) {
					PauseActivity.generateSessionKey(context);
					symKey = AppDatabase.getInstance(context).getEncryptionKey();
					SharedPreferences.Editor e = prefs.edit();
					e.putString("key_accepted", "");
					e.commit();
				}

				String externalKeyEncoded = "";

				// externalKeyEncoded stays empty when no key could be obtained. The signature or
				// encryption below then uses an empty key.
				if (symKey != null && !"".equals(symKey))
					externalKeyEncoded = Codec.decode(symKey);

				// Until key_accepted holds a value, the text is signed together with the session
				// key and ends with "00,". After that it is encrypted with the key and ends with
				// ".".
				String keyAccepted = prefs.getString("key_accepted", "");
				if (keyAccepted.equalsIgnoreCase("") || keyAccepted == null) {
					Signer s = new Signer();
					String signature;
					signature = s.sign(text + externalKeyEncoded);
					cmdEnc = signature + "00" + ",";

				}

				else {
					byte[] symKeyBytes = PersianText.stringToBytes(externalKeyEncoded);
					cmdEnc = kd.encrypt(text, symKeyBytes) + ".";
				}

			} catch (Exception e) {
				// A failure here leaves cmdEnc empty, which the check below turns into the
				// corrupt-key dialog instead of a send.
				e.printStackTrace();
			}

		} else {
			cmdEnc = text;
		}
		
		
		// do not send if message is empty
		if ("".equals(cmdEnc)) {
			MessageDialog dlg = new MessageDialog(context, context.getString(R.string.error), MessageCatalog.getMessage("key.corrupt"));
			dlg.prepare();
			dlg.show();
		} else {

			SmsSender smsTask = new SmsSender(context, this);

			// Unencrypted text goes to the caller's telNo. Encrypted text goes to the support
			// number when sendMode is 1, and through the network task otherwise.
			if (!encrypt) {// response message
				smsTask.sendSms(telNo, cmdEnc, false);

			} else if (sendMode == 1) {

				smsTask.sendSms(AppConfig.supportPhone(), cmdEnc, true);

				if (currentActivity != null) {

					progressDialog = new MessageDialog(currentActivity, context.getString(R.string.connecting),
							context.getString(R.string.connectingToServer));
					progressDialog.setProgressMode();
					progressDialog.show();
					// Handler() binds to the calling thread's looper, so sendRequest must run on a
					// thread that has one, normally the UI thread.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// If cancel has not run after 30 seconds, the progress dialog is
							// replaced by a low-credit or no-signal error.
							if (!cancelled) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								progressDialog = new MessageDialog(currentActivity, context.getString(R.string.error), context
										.getString(R.string.low_sim_credit_or_no_antenna));
								progressDialog.prepare();
								progressDialog.show();
							}
						}
					}, 1000 * 30);
				}
			} else {
				hideKeyboard();
				// The prepared command and the original plain text are both handed to the task.
				new SmsRequestTask(context, cmdEnc, currentActivityConstraint, this).execute(new String[] { text });
			}

		}
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}
}
