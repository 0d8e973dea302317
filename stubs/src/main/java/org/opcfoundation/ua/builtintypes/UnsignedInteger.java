// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** Unsigned 32-bit integer (OPC UA UInt32). */
public class UnsignedInteger extends UnsignedNumber {

	private static final long serialVersionUID = 1L;
	public static final UnsignedInteger ONE = new UnsignedInteger(1);

	private UnsignedInteger(long value) {
		super(value, 0xFFFFFFFFL);
	}

	public static UnsignedInteger valueOf(long value) {
		return new UnsignedInteger(value);
	}

	public static UnsignedInteger parseUnsignedInteger(String s) {
		return new UnsignedInteger(Long.parseLong(s.trim()));
	}

	public long getValue() {
		return value;
	}
}
