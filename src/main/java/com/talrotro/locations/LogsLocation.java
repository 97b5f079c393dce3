/*
 * Resolver for the logs location, taking its path from the given settings.
 */
package com.talrotro.locations;

import com.jalvelio.settings.SettingStore;

import java.nio.file.Path;

public interface LogsLocation extends LocationPathResolver {
    @Override
    Path resolvePath(SettingStore settingStore);
}
