/*
 * Describes one tablespace row. Jackson serializes every property, nulls included. Equality and
 * hash depend only on the name, so two items with the same name but a different status are equal.
 */
package com.jalvelio.orarman.interop;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.ALWAYS)
public class TableSpaceListItem {
	private final String name;
	private final String status;
	private final String contents;
	private final String allocType;
	private final boolean logging;

	public TableSpaceListItem(String name, String status, String contents, String allocType, boolean logging) {
		this.name = name;
		// The name is assigned before the check, but a throw leaves no object, so every
		// constructed item has a nonempty name for equals and hashCode to use.
		if(name == null || name.isEmpty()) {
			throw new IllegalArgumentException("name must be specified");
		}
		this.status = status;
		this.logging = logging;
		this.contents = contents;
		this.allocType = allocType;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public boolean isLogging() {
		return logging;
	}

	public String getContents() {
		return contents;
	}

	public String getAllocType() {
		return allocType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TableSpaceListItem that = (TableSpaceListItem) o;
		return this.name.equals(that.name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
