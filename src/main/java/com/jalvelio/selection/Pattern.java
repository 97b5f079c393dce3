package com.jalvelio.selection;

import com.jalvelio.selection.schema.InvertedPattern;
import com.jalvelio.selection.schema.PatternVisitor;
import com.jalvelio.selection.schema.RegexPattern;
import com.jalvelio.selection.schema.WildcardPattern;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The name pattern of an {@link ItemNameFilter}, made from a schema pattern by
 * {@link SchemaPatternConverter}. It keeps its own copy of the schema pattern, so later changes to
 * the schema object do not reach it.
 */
public final class Pattern {

	private final com.jalvelio.selection.schema.Pattern schemaPattern;
	/**
	 * The compiled pattern, made on the first match (where a bad expression fails) and kept, as a
	 * backup or restore run matches every item name against it.
	 */
	private final Supplier<Predicate<String>> matcher;

	/**
	 * The schema pattern is stored as given. SchemaPatternConverter passes in a fresh copy that
	 * nothing else holds.
	 */
	Pattern(com.jalvelio.selection.schema.Pattern schemaPattern) {
		this.schemaPattern = schemaPattern;
		// Suppliers.memoize compiles at most once and is thread-safe, so concurrent first matches
		// share one compiled predicate. A bad expression is not cached, so each call after a
		// failure fails again.
		this.matcher = Suppliers.memoize(() -> compile(schemaPattern));
	}

	/**
	 * Whether the name matches: a wildcard pattern when any of its wildcards ('*' any run of
	 * characters, '?' one character) matches the whole name, a regex pattern when its expression
	 * matches the whole name, an inverted pattern when its inner pattern does not match.
	 */
	public boolean matches(String name) {
		return matcher.get().test(name);
	}

	private static Predicate<String> compile(com.jalvelio.selection.schema.Pattern pattern) {
		// Exactly one visit method runs per accept, so the list ends with one predicate. If accept
		// calls none, get(0) throws.
		List<Predicate<String>> compiled = new ArrayList<>(1);
		pattern.accept(new PatternVisitor() {
			@Override
			public void visit(InvertedPattern inverted) {
				// The inner pattern gets its own compiled predicate, so inversions can nest to any
				// depth.
				compiled.add(compile(inverted.getPattern()).negate());
			}

			@Override
			public void visit(WildcardPattern wildcard) {
				List<Predicate<String>> wildcards = new ArrayList<>();
				for (String spec : wildcard.getPattern()) {
					StringBuilder regex = new StringBuilder();
					// The zero-width split cuts before and after every '*' and '?', keeping each
					// wildcard as its own part. For example, "a*b?" splits into "a", "*", "b", "?"
					// and becomes \Qa\E.*\Qb\E. so literal text is never read as regex.
					for (String part : spec.split("((?<=[*?])|(?=[*?]))")) {
						regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : java.util.regex.Pattern.quote(part));
					}
					// asMatchPredicate needs the whole name to match, so "a*" does not match "ba".
					wildcards.add(compile(regex.toString(), wildcard.isCaseSensitive()).asMatchPredicate());
				}
				// A wildcard pattern with an empty list matches no name.
				compiled.add(name -> wildcards.stream().anyMatch(matchesWildcard -> matchesWildcard.test(name)));
			}

			@Override
			public void visit(RegexPattern regex) {
				compiled.add(compile(regex.getRegex(), regex.isCaseSensitive()).asMatchPredicate());
			}
		});
		return compiled.get(0);
	}

	private static java.util.regex.Pattern compile(String regex, boolean caseSensitive) {
		// UNICODE_CASE makes case-insensitive matching fold non-ASCII letters too, not only ASCII.
		return java.util.regex.Pattern.compile(regex,
				caseSensitive ? 0 : java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE);
	}

	/**
	 * Returns a new schema object for this pattern.
	 */
	com.jalvelio.selection.schema.Pattern toSchema() {
		// A copy is returned so the caller cannot change the schema object that equals and
		// hashCode depend on.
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
		// Equality follows the schema pattern, so filters with equal patterns are equal as map
		// keys, for example in SelectionIO's template ids.
		return schemaPattern.equals(((Pattern) o).schemaPattern);
	}

	@Override
	public int hashCode() {
		return schemaPattern.hashCode();
	}
}
