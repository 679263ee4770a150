package com.com.isc.core.communication.parser;

import android.content.Context;

/**
 * Reads a text SMS from a registered bill sender.
 */
public interface ResponseParser {
	void parse(Context context, String from, String body);
}
