/*
 * Maps backup kinds to integer codes and back. fromCode rejects an unknown code, while fromName
 * reports a miss as an empty Optional.
 */
package com.jalvelio.vsstypes;

import java.util.Optional;

public enum VssBackupType {
	UNDEFINED(0),
	FULL(1),
	INCREMENTAL(2),
	DIFFERENTIAL(3),
	LOG(4),
	COPY(5),
	OTHER(6);
	
	private final int code;
	
	private VssBackupType(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Scans values() in declaration order. For example, fromCode(3) returns DIFFERENTIAL and
	 * fromCode(7) throws IllegalStateException.
	 */
	public static VssBackupType fromCode(int code) {
		for (VssBackupType s:VssBackupType.values()) {
			if (s.code==code) {
				return s;
			}
		}
		
		throw new IllegalStateException("unknown vss backup type: "+code);
	}
	
	/**
	 * Matching ignores case, so "full" yields FULL; a null name matches no constant and yields
	 * empty.
	 */
	public static Optional<VssBackupType> fromName(String name) {
		for (VssBackupType type:VssBackupType.values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return Optional.of(type);
			}
		}
		
		return Optional.empty();
	}
}
