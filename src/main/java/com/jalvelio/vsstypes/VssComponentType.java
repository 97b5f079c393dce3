/*
 * Maps component kinds to integer codes and back, rejecting any code outside the three listed.
 */
package com.jalvelio.vsstypes;

public enum VssComponentType {
	VSS_CT_UNDEFINED(0),
	VSS_CT_DATABASE(1),
	VSS_CT_FILEGROUP(2);

	private final int code;
	
	private VssComponentType(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Linear scan over values(); for example, fromCode(2) returns VSS_CT_FILEGROUP.
	 */
	public static VssComponentType fromCode(int code) {
		for (VssComponentType s:VssComponentType.values()) {
			if (s.code==code) {
				return s;
			}
		}
		
		throw new IllegalStateException("unknown vss component type: "+code);
	}
}
