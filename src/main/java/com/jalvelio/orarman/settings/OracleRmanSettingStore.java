package com.jalvelio.orarman.settings;

import com.jalvelio.common.file.FileService;
import com.jalvelio.orarman.OracleRmanMetaInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Reads and writes the Oracle RMAN model as JSON in one fixed file name, OracleRmanModel.json,
 * inside the given directory.
 */
public class OracleRmanSettingStore {

    private final Path modelPath;

    private final ObjectMapper objectMapper;

    private final FileService fileService;

    public OracleRmanSettingStore(Path modelDir, ObjectMapper objectMapper, FileService fileService) {
        modelPath = modelDir.resolve(OracleRmanMetaInfo.MODEL_NAME);
        this.objectMapper = objectMapper;
        this.fileService = fileService;
    }

    /**
     * Overwrites the whole file with the serialized settings; nothing is merged.
     */
    public void save(OracleRmanOnDiskSettings settings) throws IOException {
        fileService.write(modelPath, toBytes(settings));
    }

    /**
     * Loads the settings from the setting store. If a file does not exist in the store, we return an
     * empty optional result.
     * In case deserialization fails, an exception is thrown.
     *
     * @return the settings from the store
     * @throws IOException in case the JSON file is corrupted
     */
    public Optional<OracleRmanOnDiskSettingsHolder> load() throws IOException {
        if (!fileService.exists(modelPath)) {
            return Optional.empty();
        }

        byte[] content = fileService.readAllBytes(modelPath);

        // Keeps the raw bytes alongside the parsed settings.
        return Optional.of(new OracleRmanOnDiskSettingsHolder(content, fromBytes(content)));
    }

    @Override
    public String toString() {
        return modelPath.toString();
    }

    private byte[] toBytes(OracleRmanOnDiskSettings settings) throws IOException {
        return objectMapper.writeValueAsBytes(settings);
    }

    private OracleRmanOnDiskSettings fromBytes(byte[] bytes) throws IOException {
        return objectMapper.readValue(bytes, OracleRmanOnDiskSettings.class);
    }
}
