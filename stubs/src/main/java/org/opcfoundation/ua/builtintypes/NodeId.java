// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

import java.util.Arrays;
import java.util.Objects;

/** Node id: namespace index and identifier (String, UnsignedInteger, UUID or byte[]). */
public class NodeId {

	final int namespaceIndex;
	final Object value;

	public NodeId(int namespaceIndex, String value) {
		this(namespaceIndex, (Object) value);
	}

	NodeId(int namespaceIndex, Object value) {
		this.namespaceIndex = namespaceIndex;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NodeId))
			return false;
		NodeId n = (NodeId) o;
		return n.namespaceIndex == namespaceIndex && Objects.deepEquals(n.value, value);
	}

	@Override
	public int hashCode() {
		return namespaceIndex * 31 + (value instanceof byte[] ? Arrays.hashCode((byte[]) value) : Objects.hashCode(value));
	}

	@Override
	public String toString() {
		String type = value instanceof String ? "s=" : value instanceof UnsignedInteger ? "i=" : value instanceof byte[] ? "b=" : "g=";
		String id = value instanceof byte[] ? java.util.Base64.getEncoder().encodeToString((byte[]) value) : String.valueOf(value);
		return (namespaceIndex == 0 ? "" : "ns=" + namespaceIndex + ";") + type + id;
	}
}
