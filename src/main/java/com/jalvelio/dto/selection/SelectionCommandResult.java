/*
 * Each entry the action failed on is wrapped in an Entry that holds the SelectionCommand.Entry as
 * it was sent; an empty errors list means every entry succeeded, and the list is stored as given
 * without a copy.
 */
package com.jalvelio.dto.selection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Reply to a selection call: the entries the action failed for; the others succeeded.
 */
public class SelectionCommandResult {

    private final List<Entry> errors;

    @JsonCreator
    public SelectionCommandResult(@JsonProperty("errors") List<Entry> errors) {
        this.errors = errors;
    }

    public List<Entry> getErrors() {
        return errors;
    }

    public static class Entry {

        private final SelectionCommand.Entry entry;

        @JsonCreator
        public Entry(@JsonProperty("entry") SelectionCommand.Entry entry) {
            this.entry = entry;
        }

        public SelectionCommand.Entry getEntry() {
            return entry;
        }
    }
}
