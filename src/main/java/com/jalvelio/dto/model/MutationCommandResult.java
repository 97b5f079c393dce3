/*
 * Each failed entry is wrapped in an inner Entry that holds the MutationCommand.Entry as it was
 * sent, so the caller can match failures against its request; the errors list is kept as given,
 * without a copy or null check.
 */
package com.jalvelio.dto.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Reply to a mutation call: the entries the action failed for; the others succeeded.
 */
public class MutationCommandResult {

    private final List<Entry> errors;

    @JsonCreator
    public MutationCommandResult(@JsonProperty("errors") List<Entry> errors) {
        this.errors = errors;
    }

    public List<Entry> getErrors() {
        return errors;
    }

    public static class Entry {

        private final MutationCommand.Entry entry;

        @JsonCreator
        public Entry(@JsonProperty("entry") MutationCommand.Entry entry) {
            this.entry = entry;
        }

        public MutationCommand.Entry getEntry() {
            return entry;
        }
    }
}
