/*
 * Jackson-bound wrapper around the list of filter templates; the list is stored and returned as
 * given, so null stays null and the caller's list is shared rather than copied.
 */
package com.jalvelio.dto.filters;

import com.jalvelio.selection.schema.FilterTemplate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The user's name filters, as the service lists them.
 */
public class FiltersModel {

    private final List<FilterTemplate> filters;

    @JsonCreator
    public FiltersModel(@JsonProperty("filters") List<FilterTemplate> filters) {
        this.filters = filters;
    }

    public List<FilterTemplate> getFilters() {
        return filters;
    }
}
