/*
 * Identifies one writer instance by both UUIDs, with value equality and a matching hash so it can
 * key maps and sets.
 */
package com.jalvelio.vsstypes;

import java.util.Objects;
import java.util.UUID;

/**
 * Names one instance of a VSS writer: its writer class and its instance.
 */
public final class VssWriterId {

	private final UUID classId;
	private final UUID instanceId;

	public VssWriterId(UUID classId, UUID instanceId) {
		this.classId = classId;
		this.instanceId = instanceId;
	}

	public UUID getClassId() {
		return classId;
	}

	public UUID getInstanceId() {
		return instanceId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		VssWriterId that = (VssWriterId) o;
		// Both ids must match, and a null classId throws NullPointerException here.
		return classId.equals(that.classId) && instanceId.equals(that.instanceId);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal ids hash alike.
		return Objects.hash(classId, instanceId);
	}

	@Override
	public String toString() {
		// Prints the class id, then a slash, then the instance id.
		return classId + "/" + instanceId;
	}
}
