/*
 * Joins request fields into one space-separated command, appends the app version after a "|", and
 * sends it at once as an encrypted PaymentRequest.
 */
package com.com.isc.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.RelativeLayout;

public class PaymentRequestBuilder {
	private boolean silent = false;

	private Context context;
	
	public PaymentRequestBuilder(Context context) {
		super();
		this.context = context;
	}	
	
	public PaymentRequest buildRequest(String fields[], Activity activity, boolean progress) {
		
		String compressed = "";
		
		int counter = 0;
		// Example: fields {"a", "b"} give "a b", and with version name "2.1" the final command is
		// "a b|2.1".
		for (String field : fields) {
			compressed += field;
			if (counter != fields.length - 1)
				compressed += " ";
			counter++;
		}
		
		try {
			String _version = "";
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			_version = pInfo.versionName;
			compressed += "|" + _version;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		PaymentRequest request = new PaymentRequest(context, activity);

		// setSilent must be called before buildRequest, because sending starts inside this method.
		if (silent) {
			request.setSilent(true);
		}


		// progress is passed on as currentActivityConstraint, and the telNo argument is empty
		// because encrypted requests never use it.
		request.sendRequest(compressed, true, "", progress);
		return request;
	}
	
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void send(String[] fields, Activity currentActivity, boolean progress, RelativeLayout layout) {
		PaymentRequest pR = buildRequest(fields, currentActivity, progress);
		// The static layout is set only after sending has already begun.
		pR.setLayout(layout);
		
	}	
}
