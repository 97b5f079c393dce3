package com.jalvelio.vsstypes;

public enum VssRestoreMethodType {
	VSS_RME_UNDEFINED(0),
	/**
	 * Each constant keeps an explicit code, so reordering the list does not change the mapping.
	 */
	VSS_RME_RESTORE_IF_NOT_THERE(1),                            // restore only if file does not exist
	VSS_RME_RESTORE_IF_CAN_REPLACE(2),                        // overwrite if file exists and is inactive
	VSS_RME_STOP_RESTORE_START(3),                            // stop service, then overwrite
	VSS_RME_RESTORE_TO_ALTERNATE_LOCATION(4),
	VSS_RME_RESTORE_AT_REBOOT(5),
	VSS_RME_RESTORE_AT_REBOOT_IF_CANNOT_REPLACE(6),  // restore at reboot if file is active at the time of the restore
	VSS_RME_CUSTOM(7),                                               // component has a custom restore procedure
	VSS_RME_RESTORE_STOP_START(8);    // stop service, then overwrite
	
	private final int code;
	
	private VssRestoreMethodType(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Codes are matched by value, not ordinal; an unknown code such as 9 throws
	 * IllegalStateException.
	 */
	public static VssRestoreMethodType fromCode(int code) {
		for (VssRestoreMethodType s:VssRestoreMethodType.values()) {
			if (s.code==code) {
				return s;
			}
		}
		
		throw new IllegalStateException("unknown vss restore method type: "+code);
	}
}
