/*
 * Checks that a delimited setting splits its stored string on ':' into a list and a set, and that
 * the value survives a reread through a second SettingStore over the same directory.
 */
package com.jalvelio.shared.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.file.FileService;
import com.jalvelio.settings.SettingStore;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelimitedStringSettingTest {

    @TempDir
    Path configDir;

    @Test
    void storedValueSplitsOnTheDelimiterAndPersists() throws Exception {
        SettingStore store = new SettingStore(() -> configDir, FileService.INSTANCE, new ObjectMapperFactory().createMapper());
        MacOsOverrideSystemExclusionPathsExcludedSetting setting = new MacOsOverrideSystemExclusionPathsExcludedSetting();
        // With nothing stored, the list holds one empty string rather than being empty.
        assertEquals(List.of(""), setting.getValuesList(store));

        // Written through the first store; the second store below can only see the value if it was
        // written to disk.
        store.setString("macos.override.system.exclusion.PathsExcluded", " /a:/b:/a: ");

        SettingStore reread = new SettingStore(() -> configDir, FileService.INSTANCE, new ObjectMapperFactory().createMapper());
        // The value " /a:/b:/a: " gives /a, /b, /a: the outer spaces and the trailing delimiter
        // add no value, and the duplicate stays in place.
        assertEquals(List.of("/a", "/b", "/a"), setting.getValuesList(reread));
        // The set form keeps /a only once.
        assertEquals(Set.of("/a", "/b"), setting.getValuesSet(reread));
    }
}
