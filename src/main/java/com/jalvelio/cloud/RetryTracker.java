/*
 * Counts the retries left out of a fixed allowance: acquire takes one and reports whether one was
 * available, and reset refills the allowance.
 */
package com.jalvelio.cloud;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicInteger;

public class RetryTracker {
	private final int allowed;
	private final AtomicInteger remaining = new AtomicInteger();

	public RetryTracker(int allowed) {
		Preconditions.checkArgument(allowed >= 0, "allowed retry count %s must be non-negative", allowed);

		this.allowed = allowed;
		remaining.set(allowed);
	}

	public int getRetryTotal() {
		return allowed;
	}

	public int getRetryCount() {
		return allowed - remaining.get();
	}

	public boolean acquire() {
		// With an allowance of 2, the first two calls return true and the third returns false.
		return remaining.decrementAndGet() >= 0;
	}

	public void reset() {
		remaining.set(allowed);
	}
}
