/*
 * Callback told to stop the item at a given index.
 */
package com.jalvelio.cloud;

public interface StopItemCallback {
	void stopItem(int index);
}
