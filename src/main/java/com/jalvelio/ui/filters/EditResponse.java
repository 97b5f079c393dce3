package com.jalvelio.ui.filters;

import com.jalvelio.ui.UiText;

import java.util.Map;
import java.util.Optional;

/**
 * The answer to a filter's creation or change: the filter as saved, or why it was refused, per
 * field.
 */
public class EditResponse {

    public enum Field {
        NAME,
        SPEC,
        /**
         * Takes errors not tied to NAME or SPEC, such as a filter the service no longer has.
         */
        GENERIC
    }

    private final FilterUiModel filter;
    private final Map<Field, UiText> errors;

    /**
     * A refused edit has a null filter and an errors map; a saved one has the filter and an empty
     * map.
     */
    public EditResponse(FilterUiModel filter, Map<Field, UiText> errors) {
        this.filter = filter;
        this.errors = errors;
    }

    /**
     * Empty when refused.
     */
    public Optional<FilterUiModel> getFilter() {
        return Optional.ofNullable(filter);
    }

    public Map<Field, UiText> getErrors() {
        return errors;
    }
}
