/*
 * Tracks whether any retry wait is in progress and how much of the last retry delay is left. Each
 * waitingForRetry call must be paired with a later continueAfterRetry, and isRetrying is true
 * while more waits have started than ended.
 */
package com.jalvelio.cloud;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicInteger;

public class RetryStatus {

	private final AtomicInteger retryInstanceCount = new AtomicInteger(0);

	private long retryDelayInMillis = 0;

	private long initialTimestamp = 0;

	void waitingForRetry() {
		retryInstanceCount.incrementAndGet();
	}

	void continueAfterRetry() {
		Preconditions.checkState(retryInstanceCount.getAndDecrement() > 0, "retry instance count must be greater than 0");
	}

	public boolean isRetrying() {
		return retryInstanceCount.get() > 0;
	}

	public void setRetryDelayInMillis(long retryDelayInMillis, long initialTimestamp) {
		this.retryDelayInMillis = retryDelayInMillis;
		this.initialTimestamp = initialTimestamp;
	}

	public long getRetryDelayInMillis() {
		// Counts down from when the delay was set. For example, a 5000 ms delay set at time 1000
		// and read at time 3000 gives 3000, and the result goes negative once the delay has
		// passed.
		return retryDelayInMillis - (System.currentTimeMillis() - initialTimestamp);
	}
}
