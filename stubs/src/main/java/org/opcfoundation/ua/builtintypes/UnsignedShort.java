// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** Unsigned 16-bit integer (OPC UA UInt16). */
public class UnsignedShort extends UnsignedNumber {

	private static final long serialVersionUID = 1L;

	private UnsignedShort(int value) {
		super(value, 0xFFFF);
	}

	public static UnsignedShort valueOf(int value) {
		return new UnsignedShort(value);
	}

	public static UnsignedShort parseUnsignedShort(String s) {
		return new UnsignedShort(Integer.parseInt(s.trim()));
	}
}
