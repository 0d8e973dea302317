// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.core;

/** Which time stamps a read returns. */
public enum TimestampsToReturn {
	Source
}
