/*
 * Maps restore types to integer codes, and fromCode reverses the mapping.
 */
package com.jalvelio.vsstypes;

public enum VssRestoreType {
	VSS_RTYPE_UNDEFINED(0),
	VSS_RTYPE_BY_COPY(1),
	VSS_RTYPE_IMPORT(2),
	VSS_RTYPE_OTHER(3);
	
	private final int code;
	
	private VssRestoreType(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * fromCode(2) returns VSS_RTYPE_IMPORT; codes outside 0 to 3 throw IllegalStateException.
	 */
	public static VssRestoreType fromCode(int code) {
		for (VssRestoreType s:VssRestoreType.values()) {
			if (s.code==code) {
				return s;
			}
		}
		
		throw new IllegalStateException("unknown vss restore type: "+code);
	}
}
