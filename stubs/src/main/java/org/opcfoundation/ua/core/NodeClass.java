// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.core;

/** OPC UA node classes. */
public enum NodeClass {
	Unspecified, Object, Variable, Method, ObjectType, VariableType, ReferenceType, DataType, View
}
