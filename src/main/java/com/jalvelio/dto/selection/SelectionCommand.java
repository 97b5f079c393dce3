package com.jalvelio.dto.selection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.OptionalLong;

/**
 * Request body of a selection call (POST &lt;feature&gt;/selection/{action}, action include,
 * exclude, remove or clear): the entries to apply the action to, with the name filter it applies
 * through, if any.
 */
public class SelectionCommand {

    /**
     * Empty when the action applies without a name filter.
     */
    private final OptionalLong filterId;
    private final List<Entry> entries;

    /**
     * entries stays null when the body omits it; nothing here turns it into an empty list.
     */
    @JsonCreator
    public SelectionCommand(
            @JsonProperty("filterId") OptionalLong filterId,
            @JsonProperty("entries") List<Entry> entries) {
        this.filterId = filterId;
        this.entries = entries;
    }

    public OptionalLong getFilterId() {
        return filterId;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * A node or item, by its path from the feature's root.
     */
    public static class Entry {

        private final String type;
        /**
         * The array is stored and returned as is, so changing the returned array changes this
         * entry.
         */
        private final String[] path;

        @JsonCreator
        public Entry(@JsonProperty("type") String type, @JsonProperty("path") String[] path) {
            this.type = type;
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
