/*
 * Stand-in for the outside codec library's checked exception org.codec.core.CodecException
 * (the library itself is not available). Base class of org.b.a.e.
 */
package org.codec.core;

public class CodecException extends Exception {

	public CodecException(String message) {
		super(message);
	}

	public CodecException(String message, Throwable cause) {
		super(message, cause);
	}
}
