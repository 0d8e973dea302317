// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** Browse name: namespace index and name. */
public class QualifiedName {

	final int namespaceIndex;
	final String name;

	QualifiedName(int namespaceIndex, String name) {
		this.namespaceIndex = namespaceIndex;
		this.name = name;
	}

	@Override
	public String toString() {
		return namespaceIndex == 0 ? String.valueOf(name) : namespaceIndex + ":" + name;
	}
}
