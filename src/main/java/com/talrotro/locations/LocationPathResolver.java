/*
 * Contract for turning settings into a filesystem path for some location.
 */
package com.talrotro.locations;

import com.jalvelio.settings.SettingStore;

import java.nio.file.Path;

public interface LocationPathResolver {
    Path resolvePath(SettingStore settingStore);
}
