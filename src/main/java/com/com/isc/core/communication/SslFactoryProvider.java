package com.com.isc.core.communication;

import android.content.Context;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The socket factory for the bank's https address. It trusts what the platform trusts (the
 * phone's CA store; javax.net.ssl.trustStore in a test JVM); the caller sets the host name check.
 */
public class SslFactoryProvider {

	public static SSLSocketFactory getSocketFactory(Context context) {
		return SSLSocketFactory.getSocketFactory();
	}
}
