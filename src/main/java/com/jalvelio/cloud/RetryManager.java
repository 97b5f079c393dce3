package com.jalvelio.cloud;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.eclipse.jetty.http.HttpField;

/**
 * The retry budget of one kind of request and the waits between its retries: a server's
 * Retry-After (in seconds) when it gives one, else the default delay. While a wait runs, the
 * {@link RetryStatus} shows it.
 */
public class RetryManager {

	private final RetryTracker tracker;
	private final RetryStatus status;
	private final long defaultDelayMillis;

	public RetryManager(RetryTracker tracker, RetryStatus status, long defaultDelayMillis) {
		this.tracker = tracker;
		this.status = status;
		this.defaultDelayMillis = defaultDelayMillis;
	}

	public RetryTracker getTracker() {
		return tracker;
	}

	/**
	 * A Retry-After that is not a number of seconds (an HTTP date) gets the default delay.
	 */
	public RetryDelay getDelay(@Nullable HttpField retryAfter) {
		long delayMillis = defaultDelayMillis;
		// With no Retry-After header, the default delay is kept.
		if (retryAfter != null) {
			try {
				// Surrounding spaces are trimmed. "120" gives 120000 ms, and a negative value
				// gives 0, so the retry runs at once.
				delayMillis = TimeUnit.SECONDS.toMillis(Math.max(0, Long.parseLong(retryAfter.getValue().trim())));
			} catch (NumberFormatException ignored) {
				// keeps the default delay
			}
		}
		return new RetryDelay(delayMillis);
	}

	/**
	 * An inner class, so each delay updates its manager's status.
	 */
	public class RetryDelay {
		private final long delayMillis;

		RetryDelay(long delayMillis) {
			this.delayMillis = delayMillis;
		}

		public long getDelay(TimeUnit unit) {
			return unit.convert(delayMillis, TimeUnit.MILLISECONDS);
		}

		/**
		 * Waits the delay; an interrupt ends the wait with an InterruptedIOException and leaves the
		 * thread interrupted.
		 */
		public void delay() throws InterruptedIOException {
			status.waitingForRetry();
			// The status is set before sleeping, so it shows the wait and when it started.
			status.setRetryDelayInMillis(delayMillis, System.currentTimeMillis());
			try {
				Thread.sleep(delayMillis);
			} catch (InterruptedException e) {
				// Catching the interrupt cleared the flag. Setting it again lets callers still see
				// it.
				Thread.currentThread().interrupt();
				InterruptedIOException interrupted = new InterruptedIOException(e.getMessage());
				interrupted.initCause(e);
				throw interrupted;
			} finally {
				// In finally, so the status is reset even when the wait is interrupted.
				status.continueAfterRetry();
			}
		}
	}
}
