// Stands in for the unavailable OPC UA client SDK type; the OPC UA work is handed on to Eclipse Milo.
package com.prosysopc.ua.types.opcua.client;

import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.ubyte;
import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.uint;

import org.eclipse.milo.opcua.sdk.client.nodes.UaObjectNode;
import org.eclipse.milo.opcua.sdk.client.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.UaException;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.MiloBridge;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;

import com.prosysopc.ua.FileTypeOpenMode;
import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.client.AddressSpace;

/** A FileType object on the server: its properties and its Open and Close methods. */
public class FileTypeImpl {

	private final AddressSpace addressSpace;
	private final NodeId nodeId;
	private final QualifiedName browseName;

	/** A null browse name is read from the server when asked for; the display name is not used. */
	public FileTypeImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
		this.addressSpace = addressSpace;
		this.nodeId = nodeId;
		this.browseName = browseName;
	}

	private UaObjectNode node() throws ServiceException, UaException {
		return addressSpace.getMiloClient().getAddressSpace().getObjectNode(MiloBridge.toMilo(nodeId));
	}

	private Object property(String name) throws ServiceException {
		try {
			for (org.eclipse.milo.opcua.sdk.client.nodes.UaNode n : node().browseNodes())
				if (n instanceof UaVariableNode && name.equals(n.getBrowseName().getName()))
					return ((UaVariableNode) n).readValue().getValue().getValue();
		} catch (UaException e) {
			throw failed("read " + name, e);
		}
		throw new ServiceException("file object " + nodeId + " has no " + name + " property", null);
	}

	private ServiceException failed(String what, UaException e) {
		return new ServiceException(what + " of file object " + nodeId + " failed: "
				+ MiloBridge.fromMilo(e.getStatusCode()) + " " + e.getMessage(), e);
	}

	public QualifiedName getBrowseName() throws ServiceException {
		if (browseName != null)
			return browseName;
		try {
			return MiloBridge.fromMilo(node().getBrowseName());
		} catch (UaException e) {
			throw failed("read BrowseName", e);
		}
	}

	/** The Size property (bytes). */
	public UnsignedLong getSize() throws ServiceException {
		return (UnsignedLong) MiloBridge.fromMiloValue(property("Size"));
	}

	/** The LastModifiedTime property. */
	public DateTime getTimestamp() throws ServiceException {
		return (DateTime) MiloBridge.fromMiloValue(property("LastModifiedTime"));
	}

	/** Calls Open with the modes' bits; returns the file handle. */
	public UnsignedInteger open(FileTypeOpenMode... modes) throws ServiceException {
		int mode = 0;
		for (FileTypeOpenMode m : modes)
			mode |= 1 << m.ordinal();
		try {
			return (UnsignedInteger) MiloBridge
					.fromMiloValue(node().callMethod("Open", new Variant[] { new Variant(ubyte(mode)) })[0].getValue());
		} catch (UaException e) {
			throw failed("Open", e);
		}
	}

	/** Calls Read: up to length bytes from the file's position, fewer at its end. */
	public byte[] read(UnsignedInteger fileHandle, int length) throws ServiceException {
		try {
			return (byte[]) MiloBridge.fromMiloValue(node().callMethod("Read",
					new Variant[] { new Variant(uint(fileHandle.getValue())), new Variant(length) })[0].getValue());
		} catch (UaException e) {
			throw failed("Read", e);
		}
	}

	/** Calls Close. */
	public void close(UnsignedInteger fileHandle) throws ServiceException {
		try {
			node().callMethod("Close", new Variant[] { new Variant(uint(fileHandle.getValue())) });
		} catch (UaException e) {
			throw failed("Close", e);
		}
	}
}
