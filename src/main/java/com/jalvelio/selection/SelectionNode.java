package com.jalvelio.selection;

import com.jalvelio.common.treepath.TreePath;

/**
 * A node (container) entry asked about in a {@link SelectionModel}.
 */
public class SelectionNode {

	/**
	 * The node is identified by its path only.
	 */
	private final TreePath path;

	public SelectionNode(TreePath path) {
		this.path = path;
	}

	public TreePath getPath() {
		return path;
	}
}
