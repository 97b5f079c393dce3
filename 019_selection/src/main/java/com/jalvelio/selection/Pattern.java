package com.jalvelio.selection;

import com.jalvelio.selection.schema.InvertedPattern;
import com.jalvelio.selection.schema.PatternVisitor;
import com.jalvelio.selection.schema.RegexPattern;
import com.jalvelio.selection.schema.WildcardPattern;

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
	 * Whether the name matches: a wildcard pattern when any of its wildcards ('*' any run of
	 * characters, '?' one character) matches the whole name, a regex pattern when its expression
	 * matches the whole name, an inverted pattern when its inner pattern does not match.
	 */
	public boolean matches(String name) {
		return matches(schemaPattern, name);
	}

	private static boolean matches(com.jalvelio.selection.schema.Pattern pattern, String name) {
		boolean[] matched = new boolean[1];
		pattern.accept(new PatternVisitor() {
			@Override
			public void visit(InvertedPattern inverted) {
				matched[0] = !matches(inverted.getPattern(), name);
			}

			@Override
			public void visit(WildcardPattern wildcard) {
				for (String spec : wildcard.getPattern()) {
					StringBuilder regex = new StringBuilder();
					for (String part : spec.split("((?<=[*?])|(?=[*?]))")) {
						regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : java.util.regex.Pattern.quote(part));
					}
					matched[0] |= compile(regex.toString(), wildcard.isCaseSensitive()).matcher(name).matches();
				}
			}

			@Override
			public void visit(RegexPattern regex) {
				matched[0] = compile(regex.getRegex(), regex.isCaseSensitive()).matcher(name).matches();
			}
		});
		return matched[0];
	}

	private static java.util.regex.Pattern compile(String regex, boolean caseSensitive) {
		return java.util.regex.Pattern.compile(regex,
				caseSensitive ? 0 : java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE);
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
