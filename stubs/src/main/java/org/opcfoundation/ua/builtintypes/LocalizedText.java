// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

import java.util.Locale;

/** Text with its locale. */
public class LocalizedText {

	final String text;
	final String locale;

	public LocalizedText(String text, Locale locale) {
		this(text, locale == null ? null : locale.toLanguageTag());
	}

	LocalizedText(String text, String locale) {
		this.text = text;
		this.locale = locale;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return String.valueOf(text);
	}
}
