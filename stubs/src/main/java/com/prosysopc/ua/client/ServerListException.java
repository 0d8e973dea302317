// Stands in for the unavailable OPC UA client SDK type; the OPC UA work is handed on to Eclipse Milo.
package com.prosysopc.ua.client;

/** FindServers failed. */
public class ServerListException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerListException(String message, Throwable cause) {
		super(message, cause);
	}
}
