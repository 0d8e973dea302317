// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.transport.security;

/** An OPC UA security policy, known by its URI. */
public class SecurityPolicy {

	private final String policyUri;

	SecurityPolicy(String policyUri) {
		this.policyUri = policyUri;
	}

	public String getPolicyUri() {
		return policyUri;
	}

	@Override
	public String toString() {
		return policyUri;
	}
}
