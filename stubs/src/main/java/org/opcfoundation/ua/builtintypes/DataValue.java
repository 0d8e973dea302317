// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** A value read from or reported by a server, with its status and time stamps. */
public class DataValue {

	final Variant value;
	final StatusCode statusCode;
	final DateTime sourceTimestamp, serverTimestamp;
	final UnsignedShort sourcePicoseconds, serverPicoseconds;

	DataValue(Variant value, StatusCode statusCode, DateTime sourceTimestamp, UnsignedShort sourcePicoseconds,
			DateTime serverTimestamp, UnsignedShort serverPicoseconds) {
		this.value = value;
		this.statusCode = statusCode;
		this.sourceTimestamp = sourceTimestamp;
		this.sourcePicoseconds = sourcePicoseconds;
		this.serverTimestamp = serverTimestamp;
		this.serverPicoseconds = serverPicoseconds;
	}

	public Variant getValue() {
		return value;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public DateTime getSourceTimestamp() {
		return sourceTimestamp;
	}

	public DateTime getServerTimestamp() {
		return serverTimestamp;
	}

	public UnsignedShort getSourcePicoseconds() {
		return sourcePicoseconds;
	}

	public UnsignedShort getServerPicoseconds() {
		return serverPicoseconds;
	}

	@Override
	public String toString() {
		return "DataValue(value=" + value + ", status=" + statusCode + ", sourceTimestamp=" + sourceTimestamp
				+ ", serverTimestamp=" + serverTimestamp + ")";
	}
}
