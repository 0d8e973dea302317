// Stands in for the unavailable OPC UA client SDK type; the OPC UA work is handed on to Eclipse Milo.
package com.prosysopc.ua;

/** Holds the transport protocols a client can use. */
public class UaApplication {

	private UaApplication() {
	}

	/** Transport protocol of a server URL. */
	public enum Protocol {
		OpcTcp, Https
	}
}
