// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.transport.security;

/** Certificate and private key; only the declared type of a null local in the project (certificates are not supported). */
public class KeyPair {

	private KeyPair() {
	}
}
