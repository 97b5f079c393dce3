package com.jalvelio.selection;

/**
 * Whether a node is selected.
 */
public enum InclusionResult {
	/**
	 * The node and everything beneath it are included.
	 */
	Yes,
	/**
	 * The node and everything beneath it are excluded.
	 */
	No,
	/**
	 * Some of the node or of what lies beneath it is included and some is not.
	 */
	Partial
}
