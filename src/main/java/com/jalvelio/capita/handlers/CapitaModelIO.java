/*
 * Keeps the Capita model as one JSON file in the config folder, converting it to and from
 * CapitaModel through the shared ObjectMapper. Reading never throws: a missing file gives an empty
 * result, and a failed read is logged and recorded in the caller's task map. Writing reports its
 * outcome as a Response, and deleting passes its IOException on to the caller.
 */
package com.jalvelio.capita.handlers;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.request.Response;
import com.jalvelio.dto.capita.CapitaModel;
import com.jalvelio.dto.capita.CapitaTask;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes the Capita model, CapitaModel.json in the config directory.
 */
public class CapitaModelIO {

    private static final Logger LOGGER = LoggerFactory.getLogger(CapitaModelIO.class);

    private static final String MODEL_NAME = "CapitaModel.json";

    private final ConfigPath configPath;
    private final FileService fileService;
    private final ObjectMapper objectMapper;
    private final StringResource strRes;

    public CapitaModelIO(ConfigPath configPath, FileService fileService, ObjectMapper objectMapper, StringResource strRes) {
        this.configPath = configPath;
        this.fileService = fileService;
        this.objectMapper = objectMapper;
        this.strRes = strRes;
    }

    public void removeModel() throws IOException {
        fileService.deleteIfExists(configPath.resolve(MODEL_NAME));
    }

    public Optional<CapitaModel> getModel(Map<CapitaTask, Response> tasks) {
        // Reads from the folder configPath currently gives; the overload below does the work.
        return getModel(tasks, configPath.get());
    }

    /**
     * The model in the folder; empty when there is none, or when it cannot be read, which is
     * reported as READ_JSON.
     */
    public Optional<CapitaModel> getModel(Map<CapitaTask, Response> tasks, Path configLocation) {
        Path path = configLocation.resolve(MODEL_NAME);
        if (!fileService.exists(path)) {
            return Optional.empty();
        }
        try {
            // Jackson's parse and mapping errors are IOExceptions too, so a malformed file reaches
            // the catch just as an unreadable one does.
            return Optional.of(objectMapper.readValue(fileService.readAllBytes(path), CapitaModel.class));
        } catch (IOException e) {
            String message = strRes.format("json.failed.read.0", path);
            LOGGER.error(message, e);
            // The failure goes into the caller's map instead of being thrown, so the caller gets
            // an empty result and can still tell it apart from there being no file.
            tasks.put(CapitaTask.READ_JSON, new Response.Failure(message));
            return Optional.empty();
        }
    }

    public Response setModel(CapitaModel model) {
        Path path = configPath.resolve(MODEL_NAME);
        try {
            // Serialization errors from toBytes are IOExceptions as well, so they are reported as
            // the same create failure as a failed write.
            fileService.write(path, toBytes(model));
            return new Response.Success(strRes.format("capita.json.written.0", path));
        } catch (IOException e) {
            String message = strRes.format("json.failed.create.0", path);
            LOGGER.error(message, e);
            return new Response.Failure(message);
        }
    }

    public byte[] toBytes(CapitaModel model) throws IOException {
        return objectMapper.writeValueAsBytes(model);
    }
}
