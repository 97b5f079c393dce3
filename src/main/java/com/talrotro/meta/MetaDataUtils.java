/*
 * Restores saved metadata files under the configuration directory. restoreMeta looks up one
 * model's bytes by tree path and, if they are present, restoreMetaFile replaces the file at that
 * path with them. Failures are logged with localized messages rather than thrown.
 */
package com.talrotro.meta;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.treepath.TreePath;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaDataUtils {

    private final Logger LOGGER = LoggerFactory.getLogger(MetaDataUtils.class);

    private final FileService fileService;
    private final StringResource strRes;
    private final ConfigPath configPath;

    public MetaDataUtils(FileService fileService, StringResource strRes, ConfigPath configPath) {
        this.fileService = fileService;
        this.strRes = strRes;
        this.configPath = configPath;
    }

    public void restoreMeta(
            Map<TreePath, byte[]> metaData,
            TreePath modelPath
    ) {
        // A model with no entry in the map is skipped without logging; a null map value counts as
        // absent.
        Optional
                .ofNullable(metaData.get(modelPath))
                .ifPresent(bytes -> restoreMetaFile(modelPath, bytes));
    }

    public void restoreMetaFile(TreePath modelPath, byte[] bytes) {
        // The model's tree path becomes a relative path under the configuration directory.
        Path path = configPath.get().resolve(modelPath.toJavaPath());
        String pathName = path.toString();
        LOGGER.info(strRes.format("restore.workspace.restore.settings.0", pathName));
        try {
            // The existing file is deleted first, so the write starts with no file at that path.
            fileService.deleteIfExists(path);
            fileService.write(path, bytes);
        } catch (IOException ex) {
            LOGGER.error(strRes.format("restore.workspace.error.restore.settings.0", pathName), ex);
        }
    }

}
