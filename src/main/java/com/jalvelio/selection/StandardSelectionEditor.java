package com.jalvelio.selection;

import com.jalvelio.common.treepath.TreePath;

/**
 * Edits the rules of one selection layer: node and item rules, and item name filters on nodes.
 */
public interface StandardSelectionEditor {

	/**
	 * In LayerEditor a path keeps one item rule and one node rule; a later call of the same kind
	 * replaces the earlier one.
	 */
	void includeItem(TreePath path);

	void excludeItem(TreePath path);

	void includeNode(TreePath path);

	void excludeNode(TreePath path);

	/**
	 * Keeps the node itself but excludes everything beneath it.
	 */
	void excludeContents(TreePath path);

	/**
	 * Includes the items beneath the node that the filter matches.
	 */
	void includeNode(TreePath path, ItemNameFilter filter);

	/**
	 * Excludes the items beneath the node that the filter matches.
	 */
	void excludeNode(TreePath path, ItemNameFilter filter);
}
