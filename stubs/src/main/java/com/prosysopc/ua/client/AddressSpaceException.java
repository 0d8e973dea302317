// Stands in for the unavailable OPC UA client SDK type; the OPC UA work is handed on to Eclipse Milo.
package com.prosysopc.ua.client;

/** A node could not be read from the server's address space. */
public class AddressSpaceException extends Exception {

	private static final long serialVersionUID = 1L;

	public AddressSpaceException(String message, Throwable cause) {
		super(message, cause);
	}
}
