// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.core;

/** Deadband kinds of a data change filter. */
public enum DeadbandType {
	None(0);

	private final int value;

	DeadbandType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
