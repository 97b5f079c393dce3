/*
 * Maps writer restore involvement levels to integer codes and resolves codes back to constants.
 */
package com.jalvelio.vsstypes;

public enum VssWriterRestoreInvolvementType {
	VSS_WRE_UNDEFINED(0),
	VSS_WRE_NEVER(1),
	VSS_WRE_IF_REPLACE_FAILS(2),
	VSS_WRE_ALWAYS(3);

	private final int code;
	
	private VssWriterRestoreInvolvementType(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Codes 0 to 3 resolve, so fromCode(3) is VSS_WRE_ALWAYS; any other code throws
	 * IllegalStateException.
	 */
	public static VssWriterRestoreInvolvementType fromCode(int code) {
		for (VssWriterRestoreInvolvementType s:VssWriterRestoreInvolvementType.values()) {
			if (s.code==code) {
				return s;
			}
		}
		
		throw new IllegalStateException("unknown vss writer restore involvement type: "+code);
	}
}
