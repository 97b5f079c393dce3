package com.jalvelio.ui.app;

import java.net.URI;
import java.util.List;
import java.util.Optional;

/**
 * The UI's command line: {@code --service-url=URL} points the UI at the service at URL instead of
 * the local service found through webserver.json.
 */
public class UiAppArguments {

    private static final String SERVICE_URL = "--service-url=";

    private final URI serviceUrl;

    private UiAppArguments(URI serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * Each element is a command line that may hold several space separated arguments; null
     * elements hold none.
     *
     * @throws IllegalArgumentException for an argument it does not know
     */
    public static UiAppArguments parse(List<String> commandLines) {
        URI serviceUrl = null;
        for (String commandLine : commandLines) {
            if (commandLine == null) {
                continue;
            }
            // Trimmed before splitting so leading spaces give no empty first argument; an
            // all-blank line still gives one empty string, which is skipped.
            for (String argument : commandLine.trim().split("\\s+")) {
                if (argument.startsWith(SERVICE_URL)) {
                    // A later --service-url replaces an earlier one. A malformed URL makes
                    // URI.create throw IllegalArgumentException, as an unknown argument does.
                    serviceUrl = URI.create(argument.substring(SERVICE_URL.length()));
                } else if (!argument.isEmpty()) {
                    throw new IllegalArgumentException("Unknown argument: " + argument);
                }
            }
        }
        return new UiAppArguments(serviceUrl);
    }

    public Optional<URI> getServiceUrl() {
        return Optional.ofNullable(serviceUrl);
    }
}
