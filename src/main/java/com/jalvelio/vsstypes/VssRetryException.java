package com.jalvelio.vsstypes;

/**
 * Thrown when an error occurred while handling a Volume Shadow Copy
 * that is considered "healable" in case of retry
 */
public class VssRetryException extends VssException {
	
	/**
	 * Being a VssException subtype, catching VssException also catches this retryable case.
	 */
	public VssRetryException(String message) {
		super(message);
	}
}
