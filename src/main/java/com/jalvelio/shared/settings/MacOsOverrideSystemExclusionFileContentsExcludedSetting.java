/*
 * Spring component for a colon-delimited setting under the FileContentsExcluded override key, with
 * entries read through the inherited list or set getters.
 */
package com.jalvelio.shared.settings;

import org.springframework.stereotype.Component;

@Component
public class MacOsOverrideSystemExclusionFileContentsExcludedSetting extends DelimitedStringSetting {
	private static final String key = "macos.override.system.exclusion.FileContentsExcluded";
	private static final String defaultValue = "";

	public MacOsOverrideSystemExclusionFileContentsExcludedSetting() {
		super(key, defaultValue, ":");
	}
}
