package com.jalvelio.scan;

import com.jalvelio.common.treepath.TreePath;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the entries under a mount point of a volume.
 */
public interface MountInput
{
	/**
	 * Opens the content of the item at the path.
	 */
	InputStream openItem(TreePath path) throws IOException;
}
