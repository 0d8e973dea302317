// Stands in for the unavailable OPC UA client SDK type; the OPC UA work is handed on to Eclipse Milo.
package com.prosysopc.ua;

/** Certificate handling failed (this replacement does not support certificates). */
public class SecureIdentityException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecureIdentityException(String message, Throwable cause) {
		super(message, cause);
	}
}
