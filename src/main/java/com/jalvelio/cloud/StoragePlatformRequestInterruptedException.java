package com.jalvelio.cloud;

import java.io.InterruptedIOException;

/**
 * A request stopped because its work was cancelled or its thread interrupted.
 */
public class StoragePlatformRequestInterruptedException extends InterruptedIOException {

	public StoragePlatformRequestInterruptedException(String message, Throwable cause) {
		// InterruptedIOException has no constructor that takes a cause, hence initCause.
		super(message);
		initCause(cause);
	}
}
