// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.core;

/** What a data change filter reports. */
public enum DataChangeTrigger {
	StatusValue
}
