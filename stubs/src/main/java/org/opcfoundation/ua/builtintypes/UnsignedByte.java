// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** Unsigned 8-bit integer (OPC UA Byte). */
public class UnsignedByte extends UnsignedNumber {

	private static final long serialVersionUID = 1L;

	public UnsignedByte(int value) {
		super(value, 0xFF);
	}
}
