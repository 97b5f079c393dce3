package com.jalvelio.dto.report;

import java.util.List;

/**
 * The paths a selection includes and excludes, as a selection report lists them.
 */
public class SelectionReportModel<T> {

    private final List<T> inclusions;
    private final List<T> exclusions;

    /**
     * Jackson does not build this type. The lists are kept as passed, so a caller that later
     * changes them also changes the report.
     */
    public SelectionReportModel(List<T> inclusions, List<T> exclusions) {
        this.inclusions = inclusions;
        this.exclusions = exclusions;
    }

    public List<T> getInclusions() {
        return inclusions;
    }

    public List<T> getExclusions() {
        return exclusions;
    }
}
