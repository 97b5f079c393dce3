package com.jalvelio.selection;

/**
 * A built selection, answering which entries are selected.
 */
public interface SelectionModel {

	/**
	 * Yes or No when the node and everything beneath it are decided alike; otherwise Partial.
	 */
	InclusionResult isIncluded(SelectionNode node);
}
