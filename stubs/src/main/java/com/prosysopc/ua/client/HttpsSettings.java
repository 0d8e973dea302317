// Stands in for the unavailable OPC UA client SDK type; the OPC UA work is handed on to Eclipse Milo.
package com.prosysopc.ua.client;

import com.prosysopc.ua.ServiceException;

/** HTTPS transport settings; this replacement speaks opc.tcp only. */
public class HttpsSettings {

	HttpsSettings() {
	}

	/** Always refuses: HTTPS is not supported by this replacement. */
	public Object[] getHttpsSecurityPolicies() throws ServiceException {
		throw new ServiceException("HTTPS is not supported by this OPC UA client replacement (opc.tcp only)", null);
	}
}
