package com.jalvelio.service.report;

import java.util.Optional;

/**
 * Helpers for filling report models.
 */
public final class ReportUtils {

    private ReportUtils() {
    }

    /**
     * The constant's name, or an empty string when there is none.
     */
    public static String getEnumName(Optional<? extends Enum<?>> value) {
        // Uses name(), not toString(), so an override of toString never changes the report.
        return value.map(Enum::name).orElse("");
    }
}
