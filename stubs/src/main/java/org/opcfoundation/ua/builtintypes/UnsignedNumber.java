// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** What UnsignedByte, UnsignedShort and UnsignedInteger share: a value from 0 to max, checked once. */
abstract class UnsignedNumber extends Number {

	private static final long serialVersionUID = 1L;
	final long value;

	UnsignedNumber(long value, long max) {
		if (value < 0 || value > max)
			throw new IllegalArgumentException(getClass().getSimpleName() + " out of range: " + value);
		this.value = value;
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((UnsignedNumber) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
