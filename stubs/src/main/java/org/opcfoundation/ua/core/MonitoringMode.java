// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.core;

/** Monitoring mode of a monitored item. */
public enum MonitoringMode {
	Reporting
}
