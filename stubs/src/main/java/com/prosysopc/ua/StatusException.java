// Stands in for the unavailable OPC UA client SDK type; the OPC UA work is handed on to Eclipse Milo.
package com.prosysopc.ua;

/** An operation got a bad status code for its node. */
public class StatusException extends Exception {

	private static final long serialVersionUID = 1L;

	public StatusException(String message, Throwable cause) {
		super(message, cause);
	}
}
