package com.jalvelio.cloud;

/**
 * Stops a request loop: throws once the work it belongs to is cancelled.
 */
@FunctionalInterface
public interface CancellationCheck {
	/**
	 * Throws so a request loop stops between requests; returning normally means go on.
	 */
	void check() throws InterruptedException;
}
