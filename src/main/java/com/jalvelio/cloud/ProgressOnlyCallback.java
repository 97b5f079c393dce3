package com.jalvelio.cloud;

/**
 * Told the bytes transferred as they go.
 */
public interface ProgressOnlyCallback {
	/**
	 * For transfers whose total size is not told first.
	 */
	void progress(long bytes);
}
