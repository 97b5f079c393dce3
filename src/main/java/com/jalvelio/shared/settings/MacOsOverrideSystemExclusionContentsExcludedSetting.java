/*
 * Spring component for a colon-delimited setting under the ContentsExcluded override key; callers
 * read its entries through the inherited list or set getters.
 */
package com.jalvelio.shared.settings;

import org.springframework.stereotype.Component;

@Component
public class MacOsOverrideSystemExclusionContentsExcludedSetting extends DelimitedStringSetting {
	private static final String key = "macos.override.system.exclusion.ContentsExcluded";
	private static final String defaultValue = "";

	public MacOsOverrideSystemExclusionContentsExcludedSetting() {
		super(key, defaultValue, ":");
	}
}
