package com.jalvelio.cloud;

/**
 * Error codes of the storage platform, as it gives them in the ErrorCode of an error answer.
 */
public enum StoragePlatformError {
	/**
	 * Must match the platform's ErrorCode, which ErrorManager compares as it is.
	 */
	SlaveAccountServer(20);

	private final int code;

	StoragePlatformError(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
