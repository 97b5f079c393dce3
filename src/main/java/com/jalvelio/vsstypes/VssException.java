package com.jalvelio.vsstypes;

/**
 * Thrown when an error occurred while handling a Volume Shadow Copy.
 */
public class VssException extends GeneralVssException {
	
	/**
	 * Unchecked, so callers are not forced to catch it.
	 */
	public VssException(String message) {
		super(message);
	}
}
