package com.com.isc.core.communication.parser.impl;

import android.content.Context;

import com.com.isc.core.communication.parser.ResponseParser;

/**
 * For a bill sender's text that is not a full receipt. Nothing is stored: SmsReceiver does not
 * abort such texts, so they stay in the phone's own inbox.
 */
public class PlainResponseParser implements ResponseParser {

	@Override
	public void parse(Context context, String from, String body) {
	}
}
