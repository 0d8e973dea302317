// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.transport.security;

/** Security policy plus message security mode of a connection. This replacement connects only with NONE. */
public class SecurityMode {

	public static final SecurityMode NONE = new SecurityMode(
			org.eclipse.milo.opcua.stack.core.security.SecurityPolicy.None.getUri(), "None");
	public static final SecurityMode BASIC256SHA256_SIGN_ENCRYPT = new SecurityMode(
			org.eclipse.milo.opcua.stack.core.security.SecurityPolicy.Basic256Sha256.getUri(), "SignAndEncrypt");

	private final SecurityPolicy securityPolicy;
	private final String messageSecurityMode;

	private SecurityMode(String policyUri, String messageSecurityMode) {
		this.securityPolicy = new SecurityPolicy(policyUri);
		this.messageSecurityMode = messageSecurityMode;
	}

	public SecurityPolicy getSecurityPolicy() {
		return securityPolicy;
	}

	@Override
	public String toString() {
		return "[" + securityPolicy + "," + messageSecurityMode + "]";
	}
}
