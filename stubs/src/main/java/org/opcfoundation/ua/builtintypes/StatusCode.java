// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** OPC UA status code (32 bits; the top two bits tell good, uncertain or bad); shown as e.g. "Good (0x00000000)". */
public class StatusCode {

	final long value;

	StatusCode(long value) {
		this.value = value;
	}

	public UnsignedInteger getValue() {
		return UnsignedInteger.valueOf(value);
	}

	public boolean isNotBad() {
		return (value & 0x80000000L) == 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StatusCode && ((StatusCode) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		String hex = String.format("0x%08X", value);
		return org.eclipse.milo.opcua.stack.core.StatusCodes.lookup(value).map(n -> n[0] + " (" + hex + ")").orElse(hex);
	}
}
