package com.jalvelio.vsstypes;

/**
 * Thrown when an error occurred while handling a Volume Shadow Copy.
 */
public abstract class GeneralVssException extends RuntimeException {

	/**
	 * Subclasses must pass a message; the class is abstract, so only concrete subtypes can be
	 * thrown.
	 */
	protected GeneralVssException(String message) {
		super(message);
	}
	
	protected GeneralVssException(String message, Throwable cause) {
		super(message, cause);
	}
}
