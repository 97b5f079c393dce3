package com.jalvelio.orarman.backup;

import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The variables a script template is rendered with.
 */
class TemplateArgs {

	private final ImmutableMap<String, Object> args;

	private TemplateArgs(Map<String, Object> args) {
		// Guava's copyOf keeps insertion order and rejects null keys or values, so a null passed
		// to add fails here at build time.
		this.args = ImmutableMap.copyOf(args);
	}

	static Builder newBuilder() {
		return new Builder();
	}

	Map<String, Object> toMap() {
		return args;
	}

	static class Builder {

		private final Map<String, Object> args = new LinkedHashMap<>();

		private Builder() {
		}

		/**
		 * A later value of the same key replaces the earlier one.
		 */
		Builder add(String key, Object value) {
			args.put(key, value);
			return this;
		}

		/**
		 * Values from the given args replace any the builder already holds under the same keys.
		 */
		Builder addAll(TemplateArgs templateArgs) {
			args.putAll(templateArgs.args);
			return this;
		}

		TemplateArgs build() {
			return new TemplateArgs(args);
		}
	}
}
