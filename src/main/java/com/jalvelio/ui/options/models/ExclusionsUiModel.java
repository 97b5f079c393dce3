package com.jalvelio.ui.options.models;

import com.jalvelio.ui.filters.FiltersUiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The model of the exclusions page: the user's name filters, kept by the service.
 */
@Component
public class ExclusionsUiModel {

    private final FiltersUiService filtersUiService;

    @Autowired
    public ExclusionsUiModel(FiltersUiService filtersUiService) {
        this.filtersUiService = filtersUiService;
    }

    /**
     * This returns the one filters service given at construction. The filters themselves live in
     * the service, not in this model.
     */
    public FiltersUiService getFiltersUiService() {
        return filtersUiService;
    }
}
