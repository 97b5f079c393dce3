package com.jalvelio.cloud;

/**
 * An error answer of the storage platform (account server or storage server): its HTTP status and
 * the platform's own error code.
 */
public class StoragePlatformException extends Exception {

	private final int httpStatus;
	/**
	 * 0 when the error body could not be read or had no ErrorCode.
	 */
	private final int errorCode;

	public StoragePlatformException(int httpStatus, int errorCode, String message) {
		super(message);
		this.httpStatus = httpStatus;
		this.errorCode = errorCode;
	}

	public int getHttpStatus() {
		return httpStatus;
	}
}
