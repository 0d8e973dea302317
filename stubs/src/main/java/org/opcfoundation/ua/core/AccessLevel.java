// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.core;

/** Only the declared type of unused locals in the project; UaVariable.getAccessLevel() gives Milo's access level set. */
public enum AccessLevel {
}
