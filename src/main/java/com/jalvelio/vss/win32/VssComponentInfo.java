/*
 * Carries one component's description from a writer's metadata: its type, its optional logical
 * path and caption, whether it can be chosen for backup and for restore, and separate counts of
 * its files, database files, log files and dependencies. Every value is stored exactly as given,
 * and nothing is checked, copied or derived.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.vsstypes.VssComponentType;

import java.util.Optional;

/**
 * What a writer's metadata says of one component (VSS_COMPONENTINFO).
 */
public class VssComponentInfo {

    private final VssComponentType type;
    /**
     * Optional.empty stands for a component with no logical path, and the same holds for the
     * caption.
     */
    private final Optional<String> logicalPath;
    private final String componentName;
    private final Optional<String> caption;
    /**
     * Selectable for backup and selectable for restore are independent flags, so a component may
     * allow one without the other.
     */
    private final boolean selectable;
    private final boolean selectableForRestore;
    /**
     * Each count is a separate tally of one kind of entry in the component and is kept as given,
     * with no range check.
     */
    private final int fileCount;
    private final int databaseFileCount;
    private final int databaseLogFileCount;
    private final int dependencyCount;

    public VssComponentInfo(VssComponentType type, Optional<String> logicalPath, String componentName,
                            Optional<String> caption, boolean selectable, boolean selectableForRestore, int fileCount,
                            int databaseFileCount, int databaseLogFileCount, int dependencyCount) {
        this.type = type;
        this.logicalPath = logicalPath;
        this.componentName = componentName;
        this.caption = caption;
        this.selectable = selectable;
        this.selectableForRestore = selectableForRestore;
        this.fileCount = fileCount;
        this.databaseFileCount = databaseFileCount;
        this.databaseLogFileCount = databaseLogFileCount;
        this.dependencyCount = dependencyCount;
    }

    public VssComponentType getType() {
        return type;
    }

    public Optional<String> getLogicalPath() {
        return logicalPath;
    }

    public String getComponentName() {
        return componentName;
    }

    public Optional<String> getCaption() {
        return caption;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isSelectableForRestore() {
        return selectableForRestore;
    }

    public int getFileCount() {
        return fileCount;
    }

    public int getDatabaseFileCount() {
        return databaseFileCount;
    }

    public int getDatabaseLogFileCount() {
        return databaseLogFileCount;
    }

    public int getDependencyCount() {
        return dependencyCount;
    }
}
