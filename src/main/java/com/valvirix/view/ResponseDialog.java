package com.valvirix.view;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import com.valvirix.ayandeh.R;

/**
 * An inbox receipt that may be sent on by SMS: OK closes, "send by SMS" lets the user pick a phone
 * row of a contact; the attached activity's onActivityResult reads its NUMBER and TYPE and sends
 * the activity's own reply (smsMessage is what it sends).
 */
public class ResponseDialog extends MessageDialog {
	private Activity activity;

	public ResponseDialog(Activity activity, String title, String message, String smsMessage) {
		super(activity, title, message);
		this.activity = activity;
		cancelButton.setText(R.string.send_by_sms);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				ResponseDialog.this.activity.startActivityForResult(
						new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
			}
		});
	}

	public void attachActivity(Activity activity) {
		this.activity = activity;
	}
}
