package com.jalvelio.selection;

import com.jalvelio.selection.schema.InvertedPattern;
import com.jalvelio.selection.schema.PatternVisitor;
import com.jalvelio.selection.schema.RegexPattern;
import com.jalvelio.selection.schema.WildcardPattern;

/**
 * Converts a schema pattern into a {@link Pattern}: accept this visitor on the schema pattern, then
 * call {@link #getPattern()}.
 */
public class SchemaPatternConverter implements PatternVisitor {

	/**
	 * The last visited pattern's copy; null until a visit.
	 */
	private com.jalvelio.selection.schema.Pattern copy;

	/**
	 * Deep copy of a schema pattern.
	 */
	static com.jalvelio.selection.schema.Pattern copy(com.jalvelio.selection.schema.Pattern pattern) {
		SchemaPatternConverter converter = new SchemaPatternConverter();
		// Each call uses its own converter, so copying an inner pattern cannot overwrite the outer
		// visit's field.
		pattern.accept(converter);
		return converter.copy;
	}

	@Override
	public void visit(InvertedPattern pattern) {
		InvertedPattern inverted = new InvertedPattern();
		inverted.setPattern(copy(pattern.getPattern()));
		copy = inverted;
	}

	@Override
	public void visit(WildcardPattern pattern) {
		WildcardPattern wildcard = new WildcardPattern();
		wildcard.setCaseSensitive(pattern.isCaseSensitive());
		// The list is new; its strings are shared, and strings cannot change.
		wildcard.getPattern().addAll(pattern.getPattern());
		copy = wildcard;
	}

	@Override
	public void visit(RegexPattern pattern) {
		RegexPattern regex = new RegexPattern();
		regex.setCaseSensitive(pattern.isCaseSensitive());
		regex.setRegex(pattern.getRegex());
		copy = regex;
	}

	/**
	 * The converted pattern; fails if no pattern was visited.
	 */
	public Pattern getPattern() {
		if (copy == null) {
			throw new IllegalStateException("no pattern visited");
		}
		// Calling this twice returns two Patterns over the same copied schema object.
		return new Pattern(copy);
	}
}
