/*
 * Adapts a ProgressOnlyCallback to ProgressCallback by forwarding byte progress.
 */
package com.jalvelio.cloud;

class SimpleProgressCallback implements ProgressCallback {

	private final ProgressOnlyCallback callback;

	SimpleProgressCallback(final ProgressOnlyCallback callback) {
		this.callback = callback;
	}

	/**
	 * The total is dropped because the wrapped callback only accepts progress.
	 */
	@Override
	public void total(final long total) {
	}

	@Override
	public void progress(final long bytes) {
		this.callback.progress(bytes);
	}
}
