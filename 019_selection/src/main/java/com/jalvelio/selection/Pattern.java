package com.jalvelio.selection;

/**
 * The name pattern of an {@link ItemNameFilter}, made from a schema pattern by
 * {@link SchemaPatternConverter}. It keeps its own copy of the schema pattern, so later changes to
 * the schema object do not reach it.
 */
public final class Pattern {

	private final com.jalvelio.selection.schema.Pattern schemaPattern;

	Pattern(com.jalvelio.selection.schema.Pattern schemaPattern) {
		this.schemaPattern = schemaPattern;
	}

	/**
	 * Returns a new schema object for this pattern.
	 */
	com.jalvelio.selection.schema.Pattern toSchema() {
		return SchemaPatternConverter.copy(schemaPattern);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return schemaPattern.equals(((Pattern) o).schemaPattern);
	}

	@Override
	public int hashCode() {
		return schemaPattern.hashCode();
	}
}
