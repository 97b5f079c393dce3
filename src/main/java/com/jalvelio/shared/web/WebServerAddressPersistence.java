package com.jalvelio.shared.web;

import com.jalvelio.common.file.FileService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Reads and writes the address of the service's local web server as JSON in webserver.json: the
 * service writes it once it listens, the UI reads it to find the service.
 */
public class WebServerAddressPersistence {

    private final ObjectMapper objectMapper;
    private final FileService fileService;
    private final Supplier<Path> location;

    public WebServerAddressPersistence(ObjectMapper objectMapper, FileService fileService, Supplier<Path> location) {
        this.objectMapper = objectMapper;
        this.fileService = fileService;
        this.location = location;
    }

    /**
     * The stored address, empty when the file does not exist (the service has not started yet).
     */
    public Optional<WebServerAddress> read() throws IOException {
        Path path = location.get();
        if (!fileService.exists(path)) {
            return Optional.empty();
        }
        return Optional.of(objectMapper.readValue(fileService.readAllBytes(path), WebServerAddress.class));
    }

    /**
     * Creates or replaces the file with the address.
     */
    public void write(WebServerAddress address) throws IOException {
        fileService.write(location.get(), objectMapper.writeValueAsBytes(address));
    }
}
