package com.valvirix.view;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import com.valvirix.ayandeh.R;

/**
 * A result that may be sent on by SMS: OK closes, "send by SMS" hides the dialog and lets the user
 * pick a contact (the activity's onActivityResult with request code 1 sends smsBody, which it keeps itself).
 */
public class SaveNumberDialog extends MessageDialog {
	public SaveNumberDialog(final Activity activity, String title, String message, String smsBody) {
		super(activity, title, message);
		cancelButton.setText(R.string.send_by_sms);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide, not dismiss: the dismiss listener must not run and the activity stays
				hide();
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
			}
		});
	}

	/**
	 * alreadySaved true: closing by OK or Back finishes the activity. false: closing leaves the
	 * activity to the caller's OnDismissListener, which offers to save the number.
	 */
	public void setSaved(final Activity activity, boolean alreadySaved) {
		if (alreadySaved)
			prepareWithExit(activity);
		else
			prepare();
	}
}
