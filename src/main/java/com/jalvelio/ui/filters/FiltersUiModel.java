package com.jalvelio.ui.filters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The user's name filters as the UI holds them, by id, in the order the service lists them.
 */
@Component
public class FiltersUiModel {

    /**
     * Insertion-ordered; a put for an existing id replaces the value but keeps its place.
     */
    private final Map<Long, FilterUiModel> filters = new LinkedHashMap<>();

    /**
     * With duplicate ids in the list, the last one wins, at the first one's position.
     */
    public synchronized void setFilters(List<FilterUiModel> filters) {
        this.filters.clear();
        filters.forEach(this::put);
    }

    public synchronized List<FilterUiModel> getFilters() {
        // A copy, so callers can iterate while the model changes.
        return new ArrayList<>(filters.values());
    }

    /**
     * Adds the filter, or replaces the one of its id.
     */
    public synchronized void put(FilterUiModel filter) {
        filters.put(filter.getId(), filter);
    }

    public synchronized void remove(FilterUiModel filter) {
        filters.remove(filter.getId());
    }
}
