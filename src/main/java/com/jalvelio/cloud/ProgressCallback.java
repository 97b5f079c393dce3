package com.jalvelio.cloud;

/**
 * Told the total size of a transfer, then the bytes transferred as they go.
 */
public interface ProgressCallback {
	/**
	 * Only this call distinguishes it from ProgressOnlyCallback.
	 */
	void total(long total);

	void progress(long bytes);
}
