package com.jalvelio.shared.settings;

import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.settings.StringSetting;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The folder where the service keeps its working data, such as its snapshot registries.
 */
@Component
public class DataDirectorySetting extends StringSetting {
	private static final String key = "data.directory";

	/**
	 * The default is read from configPath at each lookup, so it follows the config path in use at
	 * that time.
	 */
	@Autowired
	public DataDirectorySetting(ConfigPath configPath) {
		// Unless set, the data is kept in the config directory.
		super(key, () -> configPath.get().toString());
	}
}
