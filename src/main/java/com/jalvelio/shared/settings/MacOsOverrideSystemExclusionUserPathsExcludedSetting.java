/*
 * Spring component for a colon-delimited setting under the UserPathsExcluded override key, with
 * entries read through the inherited list or set getters.
 */
package com.jalvelio.shared.settings;

import org.springframework.stereotype.Component;

@Component
public class MacOsOverrideSystemExclusionUserPathsExcludedSetting extends DelimitedStringSetting {
	private static final String key = "macos.override.system.exclusion.UserPathsExcluded";
	private static final String defaultValue = "";

	public MacOsOverrideSystemExclusionUserPathsExcludedSetting() {
		super(key, defaultValue, ":");
	}
}
