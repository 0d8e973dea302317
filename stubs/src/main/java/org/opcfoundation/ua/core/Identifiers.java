// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.MiloBridge;
import org.opcfoundation.ua.builtintypes.NodeId;

/** Standard node ids of namespace 0. */
public class Identifiers {

	public static final NodeId Server_ServerStatus_State = MiloBridge
			.fromMilo(org.eclipse.milo.opcua.stack.core.Identifiers.Server_ServerStatus_State);
	public static final NodeId AggregateFunction_Average = MiloBridge
			.fromMilo(org.eclipse.milo.opcua.stack.core.Identifiers.AggregateFunction_Average);

	private Identifiers() {
	}
}
