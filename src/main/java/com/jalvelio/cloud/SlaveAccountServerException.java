/*
 * Storage platform error whose code must be the SlaveAccountServer code; the constructor throws
 * IllegalArgumentException for any other code.
 */
package com.jalvelio.cloud;

import com.google.common.base.Preconditions;

public class SlaveAccountServerException extends StoragePlatformException {

	public SlaveAccountServerException(int httpStatus, int errorCode, String message) {
		super(httpStatus, errorCode, message);
		Preconditions.checkArgument(errorCode == StoragePlatformError.SlaveAccountServer.getCode());
	}
}
