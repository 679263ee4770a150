/*
 * Picks the parser for an incoming message. Text holding all three receipt markers gets the SMS
 * receipt parser, and anything else gets the plain parser. responseMsg must not be null.
 */
package com.com.isc.core.communication.parser;

import com.com.isc.core.communication.parser.impl.PlainResponseParser;
import com.com.isc.core.communication.parser.impl.SmsReceiptParser;

public class ResponseParserFactory {

	public static ResponseParser createParser(String responseMsg) {
		if (responseMsg.contains("قابل پرداخت:") && responseMsg.contains("ش ق:") && responseMsg.contains("ش پ:")) {
			return new SmsReceiptParser();
		} else {
			return new PlainResponseParser();
		}
	}

}
