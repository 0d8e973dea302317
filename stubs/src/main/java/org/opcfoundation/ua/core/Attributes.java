// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/** OPC UA attribute ids. */
public class Attributes {

	public static final UnsignedInteger Value = UnsignedInteger.valueOf(13);

	private Attributes() {
	}
}
