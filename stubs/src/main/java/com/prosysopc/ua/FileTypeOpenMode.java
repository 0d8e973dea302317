// Stands in for the unavailable OPC UA client SDK type; the OPC UA work is handed on to Eclipse Milo.
package com.prosysopc.ua;

/** Modes of the FileType Open method; the n-th constant is mode bit 1 << n (Read = 1). */
public enum FileTypeOpenMode {
	Read
}
