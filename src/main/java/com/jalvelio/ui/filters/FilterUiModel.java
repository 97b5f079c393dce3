package com.jalvelio.ui.filters;

import com.jalvelio.selection.ItemNameFilter;

/**
 * One name filter of the user: its id (the service's rule id), its name, its patterns as the user
 * writes them (one a line), and the filter they make.
 */
public class FilterUiModel {

    private final long id;
    private final String name;
    private final String spec;
    private final ItemNameFilter filter;

    /**
     * On load the spec is rebuilt by joining the patterns with newlines, so a ";" or "," typed
     * earlier comes back as a line break.
     */
    public FilterUiModel(long id, String name, String spec, ItemNameFilter filter) {
        this.id = id;
        this.name = name;
        this.spec = spec;
        this.filter = filter;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSpec() {
        return spec;
    }

    public ItemNameFilter getFilter() {
        return filter;
    }
}
