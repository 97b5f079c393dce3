/*
 * Checks that MetaDataUtils.restoreMeta writes the bytes mapped to the requested model into the
 * config folder, replacing an existing file. It also checks that nothing is written when the map
 * has no entry for that model.
 */
package com.talrotro.meta;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MetaDataUtilsTest {

    @TempDir
    Path configDir;

    @Test
    void restoresTheModelFileOverTheOldOneAndSkipsAbsentModels() throws Exception {
        TreePathFactory factory = new TreePathFactory(true);
        TreePath model = factory.create("keyring.json");
        Files.writeString(configDir.resolve("keyring.json"), "old contents");
        // The ConfigPath lambda points the utility at the temporary folder, so restored files land
        // there.
        MetaDataUtils utils = new MetaDataUtils(FileService.INSTANCE, new StringResource(), () -> configDir);

        utils.restoreMeta(Map.of(model, "new".getBytes()), model);
        // The map holds only keyring.json, so asking for CapitaModel.json must neither fail nor
        // create a file.
        utils.restoreMeta(Map.of(model, "x".getBytes()), factory.create("CapitaModel.json"));

        assertArrayEquals("new".getBytes(), Files.readAllBytes(configDir.resolve("keyring.json")));
        assertFalse(Files.exists(configDir.resolve("CapitaModel.json")));
    }
}
