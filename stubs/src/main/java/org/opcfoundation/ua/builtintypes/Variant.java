// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

import java.lang.reflect.Array;
import java.util.Arrays;

/** Holds one value of an OPC UA built-in type (or an array of them) as a Java object. */
public class Variant {

	final Object value;

	Variant(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean isArray() {
		return value != null && value.getClass().isArray() && !(value instanceof byte[]);
	}

	/** Lengths along each dimension of an array value; empty for a scalar. */
	public int[] getArrayDimensions() {
		int[] dims = new int[0];
		Object v = value;
		while (v != null && v.getClass().isArray() && !(v instanceof byte[])) {
			dims = Arrays.copyOf(dims, dims.length + 1);
			dims[dims.length - 1] = Array.getLength(v);
			v = Array.getLength(v) > 0 ? Array.get(v, 0) : null;
		}
		return dims;
	}

	/** The value as a number: numbers as they are, Boolean as 1 or 0; anything else throws ClassCastException. */
	public Number toNumber() {
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		if (value instanceof Number)
			return (Number) value;
		throw new ClassCastException("Variant value " + this + " is not a number");
	}

	public int intValue() {
		return toNumber().intValue();
	}

	public short shortValue() {
		return toNumber().shortValue();
	}

	public float floatValue() {
		return toNumber().floatValue();
	}

	public double doubleValue() {
		return toNumber().doubleValue();
	}

	public boolean booleanValue() {
		return value instanceof Boolean ? (Boolean) value : toNumber().doubleValue() != 0;
	}

	@Override
	public String toString() {
		if (value instanceof Object[])
			return Arrays.deepToString((Object[]) value);
		if (value instanceof byte[])
			return Arrays.toString((byte[]) value);
		return String.valueOf(value);
	}
}
