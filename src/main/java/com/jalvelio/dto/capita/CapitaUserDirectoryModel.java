package com.jalvelio.dto.capita;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

/**
 * A SIMS folder as the user set it: whether it is backed up, and its path when it is not the
 * default one.
 */
public class CapitaUserDirectoryModel {

    private final boolean selected;
    private final String path;

    @JsonCreator
    public CapitaUserDirectoryModel(@JsonProperty("selected") boolean selected, @JsonProperty("path") String path) {
        this.selected = selected;
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Empty means the default path from CapitaDirectoryId. Selected and path are independent, so
     * an unselected folder may keep its path.
     */
    public Optional<String> getPath() {
        return Optional.ofNullable(path);
    }
}
