package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Where the last restore set up went: back to the original paths, or below the restore path.
 */
public class RestoreSetup {

    private final boolean originalLocation;
    private final String restorePath;

    @JsonCreator
    public RestoreSetup(@JsonProperty("originalLocation") boolean originalLocation,
                        @JsonProperty("restorePath") String restorePath) {
        this.originalLocation = originalLocation;
        // Read together with originalLocation: when that is true, the entries went back to their
        // own paths.
        this.restorePath = restorePath;
    }

    public boolean isOriginalLocation() {
        return originalLocation;
    }

    public String getRestorePath() {
        return restorePath;
    }
}
