/*
 * Identifies a command as a fixed prefix followed by a uid; toString joins the two, and
 * TnsConnection binds that joined text as a query value.
 */
package com.jalvelio.orarman.interop;

import java.time.LocalTime;

public class CommandId {
	public static final String DEFAULT_PREFIX = "Talrotro ";

	private String prefix;
	private String uid;

	public CommandId() {
		// With no uid given, the time-of-day text is used, e.g. 14:03:27.123.
		uid = LocalTime.now().toString();
		prefix = DEFAULT_PREFIX;
	}

	public CommandId(String uid) {
		this.uid = uid;
		prefix = DEFAULT_PREFIX;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getUid() {
		return uid;
	}

	@Override
	public String toString() {
		return prefix + uid;
	}
}
