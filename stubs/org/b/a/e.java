/*
 * Stand-in for the obfuscated outside exception org.b.a.e, thrown by the app's crypto classes
 * (com.crypto.Codec, KeyedEncryptor, Signer) when a value cannot be encrypted or decrypted.
 */
package org.b.a;

import org.codec.core.CodecException;

public class e extends CodecException {

	public e(String message) {
		super(message);
	}

	public e(String message, Throwable cause) {
		super(message, cause);
	}
}
