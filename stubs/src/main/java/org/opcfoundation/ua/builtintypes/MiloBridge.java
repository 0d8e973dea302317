// Stands in for the unavailable OPC UA client SDK / stack: converts its value types to and from Eclipse Milo's.
package org.opcfoundation.ua.builtintypes;

import java.lang.reflect.Array;
import java.util.UUID;

import org.eclipse.milo.opcua.stack.core.types.builtin.ByteString;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UByte;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.ULong;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UShort;

/**
 * Conversions between the value types of this replacement and Eclipse Milo's, for the replacement's own
 * packages (the project does not call it).
 */
public final class MiloBridge {

	private MiloBridge() {
	}

	public static org.eclipse.milo.opcua.stack.core.types.builtin.NodeId toMilo(NodeId id) {
		Object v = id.value;
		if (v instanceof UnsignedInteger)
			return new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(id.namespaceIndex,
					UInteger.valueOf(((UnsignedInteger) v).getValue()));
		if (v instanceof UUID)
			return new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(id.namespaceIndex, (UUID) v);
		if (v instanceof byte[])
			return new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(id.namespaceIndex, ByteString.of((byte[]) v));
		return new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(id.namespaceIndex, (String) v);
	}

	public static NodeId fromMilo(org.eclipse.milo.opcua.stack.core.types.builtin.NodeId id) {
		return id == null ? null : new NodeId(id.getNamespaceIndex().intValue(), fromMiloValue(id.getIdentifier()));
	}

	public static StatusCode fromMilo(org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode s) {
		return s == null ? null : new StatusCode(s.getValue());
	}

	public static QualifiedName fromMilo(org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName q) {
		return q == null ? null : new QualifiedName(q.getNamespaceIndex().intValue(), q.getName());
	}

	public static LocalizedText fromMilo(org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText t) {
		return t == null ? null : new LocalizedText(t.getText(), t.getLocale());
	}

	public static DateTime fromMilo(org.eclipse.milo.opcua.stack.core.types.builtin.DateTime t) {
		return t == null ? null : new DateTime(t.getUtcTime());
	}

	public static org.eclipse.milo.opcua.stack.core.types.builtin.DateTime toMilo(DateTime t) {
		return t == null ? null : new org.eclipse.milo.opcua.stack.core.types.builtin.DateTime(t.value);
	}

	public static DataValue fromMilo(org.eclipse.milo.opcua.stack.core.types.builtin.DataValue d) {
		return new DataValue(new Variant(d.getValue() == null ? null : fromMiloValue(d.getValue().getValue())), fromMilo(d.getStatusCode()),
				fromMilo(d.getSourceTime()), ushort(d.getSourcePicoseconds()), fromMilo(d.getServerTime()),
				ushort(d.getServerPicoseconds()));
	}

	private static UnsignedShort ushort(UShort u) {
		return u == null ? null : UnsignedShort.valueOf(u.intValue());
	}

	/** A Milo value (scalar or array) as the Java value the project expects inside a Variant. */
	public static Object fromMiloValue(Object v) {
		if (v == null)
			return null;
		if (v.getClass().isArray() && !v.getClass().getComponentType().isPrimitive()) {
			int n = Array.getLength(v);
			Object out = Array.newInstance(fromMiloClass(v.getClass().getComponentType()), n);
			for (int i = 0; i < n; i++)
				Array.set(out, i, fromMiloValue(Array.get(v, i)));
			return out;
		}
		if (v instanceof UByte)
			return new UnsignedByte(((UByte) v).intValue());
		if (v instanceof UShort)
			return UnsignedShort.valueOf(((UShort) v).intValue());
		if (v instanceof UInteger)
			return UnsignedInteger.valueOf(((UInteger) v).longValue());
		if (v instanceof ULong)
			return UnsignedLong.parseUnsignedLong(v.toString());
		if (v instanceof ByteString)
			return ((ByteString) v).bytes();
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.DateTime)
			return fromMilo((org.eclipse.milo.opcua.stack.core.types.builtin.DateTime) v);
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.NodeId)
			return fromMilo((org.eclipse.milo.opcua.stack.core.types.builtin.NodeId) v);
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode)
			return fromMilo((org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode) v);
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName)
			return fromMilo((org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName) v);
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText)
			return fromMilo((org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText) v);
		return v;
	}

	private static Class<?> fromMiloClass(Class<?> c) {
		if (c.isArray())
			return Array.newInstance(fromMiloClass(c.getComponentType()), 0).getClass();
		if (c == UByte.class)
			return UnsignedByte.class;
		if (c == UShort.class)
			return UnsignedShort.class;
		if (c == UInteger.class)
			return UnsignedInteger.class;
		if (c == ULong.class)
			return UnsignedLong.class;
		if (c == ByteString.class)
			return byte[].class;
		if (c == org.eclipse.milo.opcua.stack.core.types.builtin.DateTime.class)
			return DateTime.class;
		if (c == org.eclipse.milo.opcua.stack.core.types.builtin.NodeId.class)
			return NodeId.class;
		if (c == org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode.class)
			return StatusCode.class;
		if (c == org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName.class)
			return QualifiedName.class;
		if (c == org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText.class)
			return LocalizedText.class;
		return c;
	}

	/**
	 * A Java value as the Milo value of its OPC UA built-in type: Boolean, Byte (SByte), Short (Int16), Integer
	 * (Int32), Long (Int64), Float, Double, String, byte[] (ByteString), the Unsigned types, DateTime, NodeId,
	 * LocalizedText, QualifiedName, and arrays of these. Other values are passed on unchanged.
	 */
	public static Object toMiloValue(Object v) {
		if (v == null)
			return null;
		if (v instanceof byte[])
			return ByteString.of((byte[]) v);
		if (v instanceof Object[]) {
			int n = Array.getLength(v);
			Object out = Array.newInstance(toMiloClass(v.getClass().getComponentType()), n);
			for (int i = 0; i < n; i++)
				Array.set(out, i, toMiloValue(Array.get(v, i)));
			return out;
		}
		if (v instanceof UnsignedByte)
			return UByte.valueOf(((UnsignedByte) v).intValue());
		if (v instanceof UnsignedShort)
			return UShort.valueOf(((UnsignedShort) v).intValue());
		if (v instanceof UnsignedInteger)
			return UInteger.valueOf(((UnsignedInteger) v).getValue());
		if (v instanceof UnsignedLong)
			return ULong.valueOf(((UnsignedLong) v).longValue());
		if (v instanceof DateTime)
			return toMilo((DateTime) v);
		if (v instanceof NodeId)
			return toMilo((NodeId) v);
		if (v instanceof LocalizedText)
			return new org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText(((LocalizedText) v).locale,
					((LocalizedText) v).text);
		if (v instanceof QualifiedName)
			return new org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName(((QualifiedName) v).namespaceIndex,
					((QualifiedName) v).name);
		return v;
	}

	private static Class<?> toMiloClass(Class<?> c) {
		if (c == byte[].class)
			return ByteString.class;
		if (c.isArray())
			return Array.newInstance(toMiloClass(c.getComponentType()), 0).getClass();
		if (c == UnsignedByte.class)
			return UByte.class;
		if (c == UnsignedShort.class)
			return UShort.class;
		if (c == UnsignedInteger.class)
			return UInteger.class;
		if (c == UnsignedLong.class)
			return ULong.class;
		if (c == DateTime.class)
			return org.eclipse.milo.opcua.stack.core.types.builtin.DateTime.class;
		if (c == NodeId.class)
			return org.eclipse.milo.opcua.stack.core.types.builtin.NodeId.class;
		if (c == LocalizedText.class)
			return org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText.class;
		if (c == QualifiedName.class)
			return org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName.class;
		return c;
	}
}
