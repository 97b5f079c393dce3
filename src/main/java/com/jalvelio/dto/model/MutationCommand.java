package com.jalvelio.dto.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Request body of a mutation call (POST &lt;feature&gt;/mutation/{action}, action forget): the
 * entries to apply the action to.
 */
public class MutationCommand {

    /**
     * Stored as given; a missing entries property stays null.
     */
    private final List<Entry> entries;

    @JsonCreator
    public MutationCommand(@JsonProperty("entries") List<Entry> entries) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * A node or item, by its path from the feature's root.
     */
    public static class Entry {

        private final String type;
        private final String[] path;

        @JsonCreator
        public Entry(@JsonProperty("type") String type, @JsonProperty("path") String[] path) {
            this.type = type;
            // Neither the constructor nor the getter copies the array, so a change made by either
            // side shows in this entry.
            this.path = path;
        }

        /**
         * "node" or "item".
         */
        public String getType() {
            return type;
        }

        public String[] getPath() {
            return path;
        }
    }
}
