package com.jalvelio.dto.web;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Why the service refused a name filter: a message for each field that is wrong.
 */
public class FilterErrorInfo {

    /**
     * At most one message per field: the map holds one value per key.
     */
    private final Map<FilterField, String> errors;

    @JsonCreator
    public FilterErrorInfo(@JsonProperty("errors") Map<FilterField, String> errors) {
        this.errors = errors;
    }

    public Map<FilterField, String> getErrors() {
        return errors;
    }
}
