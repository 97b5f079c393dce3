package com.jalvelio.scan;

import com.jalvelio.common.treepath.TreePath;

/**
 * An entry found while scanning a volume.
 */
public interface ScanEntry
{
	/**
	 * The entry's path within the scanned volume.
	 */
	TreePath getPath();
}
