// Stands in for the unavailable OPC UA stack type; the OPC UA work is handed on to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** OPC UA date/time: 100 ns ticks since 1601-01-01 00:00 UTC. */
public class DateTime {

	/** Milliseconds from 1601-01-01 to 1970-01-01. */
	static final long EPOCH_OFFSET_MILLIS = 11644473600000L;

	final long value;

	/** The current time. */
	public DateTime() {
		this((System.currentTimeMillis() + EPOCH_OFFSET_MILLIS) * 10000);
	}

	/** @param value 100 ns ticks since 1601-01-01 UTC */
	public DateTime(long value) {
		this.value = value;
	}

	public static DateTime currentTime() {
		return new DateTime();
	}

	/** 100 ns ticks since 1601-01-01 UTC. */
	public long getValue() {
		return value;
	}

	/** Milliseconds since 1601-01-01 UTC (the ticks divided by 10000). */
	public long getMilliSeconds() {
		return value / 10000;
	}

	/** Milliseconds since 1970-01-01 UTC, as java.util.Date counts. */
	public long getTimeInMillis() {
		return value / 10000 - EPOCH_OFFSET_MILLIS;
	}

	public Calendar getUtcCalendar() {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(getTimeInMillis());
		return c;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DateTime && ((DateTime) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	/** ISO-8601 UTC, e.g. 2024-05-01T12:00:00.123Z. */
	@Override
	public String toString() {
		return java.time.Instant.ofEpochMilli(getTimeInMillis()).toString();
	}
}
