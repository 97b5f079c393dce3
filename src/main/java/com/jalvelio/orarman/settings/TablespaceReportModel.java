/*
 * Immutable report entry for one tablespace: its name, error flag and text, contents, allocation
 * type and logging flag, all set by the package-private constructor.
 */
package com.jalvelio.orarman.settings;

import java.util.Objects;

public class TablespaceReportModel {
    private final String name;
    private final boolean errorPresent;
    private final String error;
    private final String contents;
    private final String allocType;
    private final boolean logging;

    TablespaceReportModel(String name, boolean errorPresent, String error, String contents, String allocType, boolean logging) {
        this.name = name;
        this.errorPresent = errorPresent;
        this.error = error;
        this.contents = contents;
        this.allocType = allocType;
        this.logging = logging;
    }

    public boolean isErrorPresent() {
        return errorPresent;
    }

    public String getName() {
        return name;
    }

    public String getError() {
        return error;
    }

    public String getContents() {
        return contents;
    }

    public String getAllocType() {
        return allocType;
    }

    public boolean isLogging() {
        return logging;
    }

    /**
     * errorPresent takes no part in equality or in hashCode, so two entries that differ only in
     * that flag are equal. The report provider relies on this equality when it removes excluded or
     * selected tablespaces with contains and removeIf.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TablespaceReportModel)) return false;
        TablespaceReportModel that = (TablespaceReportModel) o;
        return logging == that.logging &&
                Objects.equals(name, that.name) &&
                Objects.equals(error, that.error) &&
                Objects.equals(contents, that.contents) &&
                Objects.equals(allocType, that.allocType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, error, contents, allocType, logging);
    }
}
