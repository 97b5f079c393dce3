package com.jalvelio.selection;

import java.util.Objects;
import java.util.OptionalLong;

/**
 * A filter on item names, set on a node to include or exclude the matching items beneath it.
 */
public final class ItemNameFilter {

	private final OptionalLong ruleId;
	private final Pattern pattern;
	private final boolean recursive;

	/**
	 * @param ruleId    the id of the filter rule this filter was made from, if any
	 * @param pattern   the name pattern
	 * @param recursive whether the filter reaches items at any depth, not only the node's own items
	 */
	public ItemNameFilter(OptionalLong ruleId, Pattern pattern, boolean recursive) {
		// Null is refused; a filter without a rule passes OptionalLong.empty().
		this.ruleId = Objects.requireNonNull(ruleId, "ruleId");
		this.pattern = Objects.requireNonNull(pattern, "pattern");
		this.recursive = recursive;
	}

	public OptionalLong getRuleId() {
		return ruleId;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public boolean isRecursive() {
		return recursive;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ItemNameFilter that = (ItemNameFilter) o;
		// All three fields must match, so the same pattern with another rule id, or with other
		// recursion, is a different filter.
		return recursive == that.recursive && ruleId.equals(that.ruleId) && pattern.equals(that.pattern);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, which keeps equal filters at equal hashes.
		return Objects.hash(ruleId, pattern, recursive);
	}
}
