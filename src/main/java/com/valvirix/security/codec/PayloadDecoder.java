package com.valvirix.security.codec;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Reads a request-money payload that was Base64-encoded but not signed. Only padded standard
 * Base64 of valid UTF-8 is accepted; anything else throws IllegalArgumentException, so plain
 * text stays as it came.
 */
public class PayloadDecoder {

	public static String decode(String payload) {
		if (payload == null || payload.length() == 0 || payload.length() % 4 != 0
				|| !payload.matches("[A-Za-z0-9+/]*={0,2}")) {
			throw new IllegalArgumentException("not a Base64 payload");
		}
		byte[] bytes = Base64.decode(payload, Base64.NO_WRAP);
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException ex) {
			throw new IllegalArgumentException("payload is not UTF-8", ex);
		}
	}
}
