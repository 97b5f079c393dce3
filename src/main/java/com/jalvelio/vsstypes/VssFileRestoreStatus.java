/*
 * Pairs each file restore status with an integer code, and fromCode turns a code back into its
 * constant.
 */
package com.jalvelio.vsstypes;

public enum VssFileRestoreStatus {
	VSS_RS_UNDEFINED(0),
	VSS_RS_NONE(1),
	VSS_RS_ALL(2),
	VSS_RS_FAILED(3);

	private final int code;
	
	private VssFileRestoreStatus(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Any code other than 0 to 3, such as fromCode(4), throws IllegalStateException.
	 */
	public static VssFileRestoreStatus fromCode(int code) {
		for (VssFileRestoreStatus s:VssFileRestoreStatus.values()) {
			if (s.code==code) {
				return s;
			}
		}
		
		throw new IllegalStateException("unknown vss file restore status: "+code);
	}
}
