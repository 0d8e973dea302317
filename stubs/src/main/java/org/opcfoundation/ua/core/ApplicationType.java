// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.core;

/** Kind of OPC UA application, as FindServers reports it. */
public enum ApplicationType {
	Server, Client, ClientAndServer, DiscoveryServer
}
