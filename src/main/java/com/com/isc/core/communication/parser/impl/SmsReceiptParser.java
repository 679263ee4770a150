/*
 * Pulls a code, a bill id and a payable amount out of a receipt SMS and checks their check digits.
 * When both checks pass, it stores an unpaid bill and raises a notification whose kind depends on
 * network connectivity.
 */
package com.com.isc.core.communication.parser.impl;

import android.content.Context;

import com.com.isc.core.communication.parser.ResponseParser;
import com.com.isc.model.SmsMessage2;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.CheckDigitValidator;
import com.com.isc.util.NetworkUtils;
import com.valvirix.view.appearance.NotificationHelper;

public class SmsReceiptParser implements ResponseParser {

	@Override
	public void parse(Context context, String from, String body) {
		if (body == null) {
			return;
		}
		String code = valueAfter(body, "ش ق:");
		String billId = valueAfter(body, "ش پ:");
		String payAmount = valueAfter(body, "قابل پرداخت:");
		if (code == null || billId == null || payAmount == null) {
			return;
		}

		// The bill id is validated against the code, so the code must pass on its own and the bill
		// id must pass with it as prefix.
		boolean valid = CheckDigitValidator.isValid(code) && CheckDigitValidator.isValidWithPrefix(billId, code);
		if (valid) {
			AppDatabase database = new AppDatabase(context);
			SmsMessage2 smsMessage = new SmsMessage2();

			smsMessage.setBillType("bMC");
			// billId is stored as the payment id and code as the bill id.
			smsMessage.setPaymentId(billId);
			smsMessage.setBillId(code);
			smsMessage.setAmount(payAmount);
			database.saveUnpaidBill(smsMessage);

			if (NetworkUtils.isConnected(context)) {
				NotificationHelper.notifyUnpaidBill(context);
			} else {
				NotificationHelper.showUnpaidBillResult(context);
			}
		}
	}

	/**
	 * Returns the text between the marker and the first newline after it. It returns null when the
	 * marker is absent or no newline follows, because end is then -1. Example: body "X:12\n" with
	 * marker "X:" gives start 2, end 4 and value "12".
	 */
	private static String valueAfter(String body, String marker) {
		int markerIndex = body.indexOf(marker);
		if (markerIndex < 0) {
			return null;
		}
		int start = markerIndex + marker.length();
		int end = body.indexOf("\n", markerIndex);
		if (end < start) {
			return null;
		}
		return body.substring(start, end);
	}

}
