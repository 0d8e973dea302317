// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.transport.tcp.io;

/**
 * Socket buffer sizes for all OPC UA TCP connections. Milo's client has no setting for them, so the values
 * are only kept; Milo uses the system's socket buffer sizes.
 */
public class TcpConnection {

	private static int receiveBufferSize, sendBufferSize;

	private TcpConnection() {
	}

	public static void setReceiveBufferSize(int size) {
		receiveBufferSize = size;
	}

	public static void setSendBufferSize(int size) {
		sendBufferSize = size;
	}
}
