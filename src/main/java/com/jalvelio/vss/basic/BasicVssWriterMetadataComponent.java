/*
 * Keeps one writer-metadata component as fixed values: its type, name, optional logical path and
 * caption, whether it can be picked for backup and for restore, three file-descriptor lists and
 * its dependencies. The constructor copies the four lists into ImmutableLists, so the caller's
 * later changes do not reach them. The plain files can be read by index through getFileCount and
 * getFile or as a stream; the database files, log files and dependencies only by index.
 */
package com.jalvelio.vss.basic;

import com.jalvelio.vsstypes.VssComponentType;
import com.jalvelio.vsstypes.VssWriterMetadataComponent;
import com.jalvelio.vsstypes.VssWriterMetadataDependency;
import com.jalvelio.vsstypes.VssWriterMetadataFileDescriptor;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * A component of a writer's metadata, copied out of VSS.
 */
public class BasicVssWriterMetadataComponent implements VssWriterMetadataComponent {

    private final VssComponentType type;
    private final String name;
    private final Optional<String> logicalPath;
    private final Optional<String> caption;
    private final boolean selectableForBackup;
    private final boolean selectableForRestore;
    private final List<VssWriterMetadataFileDescriptor> files;
    /**
     * Database files and database log files are held in separate lists and read through separate
     * getters.
     */
    private final List<VssWriterMetadataFileDescriptor> databaseFiles;
    private final List<VssWriterMetadataFileDescriptor> databaseLogFiles;
    private final List<VssWriterMetadataDependency> dependencies;

    /**
     * ImmutableList.copyOf throws NullPointerException on a null list or a null element, so each
     * of files, databaseFiles, databaseLogFiles and dependencies must be non-null and hold no
     * nulls. The other arguments are stored without checks.
     */
    public BasicVssWriterMetadataComponent(VssComponentType type, String name, Optional<String> logicalPath,
                                           Optional<String> caption, boolean selectableForBackup,
                                           boolean selectableForRestore, List<VssWriterMetadataFileDescriptor> files,
                                           List<VssWriterMetadataFileDescriptor> databaseFiles,
                                           List<VssWriterMetadataFileDescriptor> databaseLogFiles,
                                           List<VssWriterMetadataDependency> dependencies) {
        this.type = type;
        this.name = name;
        this.logicalPath = logicalPath;
        this.caption = caption;
        this.selectableForBackup = selectableForBackup;
        this.selectableForRestore = selectableForRestore;
        this.files = ImmutableList.copyOf(files);
        this.databaseFiles = ImmutableList.copyOf(databaseFiles);
        this.databaseLogFiles = ImmutableList.copyOf(databaseLogFiles);
        this.dependencies = ImmutableList.copyOf(dependencies);
    }

    @Override
    public VssComponentType getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Optional<String> getLogicalPath() {
        return logicalPath;
    }

    @Override
    public Optional<String> getCaption() {
        return caption;
    }

    @Override
    public boolean isSelectableForBackup() {
        return selectableForBackup;
    }

    @Override
    public boolean isSelectableForRestore() {
        return selectableForRestore;
    }

    @Override
    public int getFileCount() {
        return files.size();
    }

    @Override
    public VssWriterMetadataFileDescriptor getFile(int idx) {
        // idx runs from 0 to getFileCount() - 1; any other index makes the list throw
        // IndexOutOfBoundsException.
        return files.get(idx);
    }

    @Override
    public Stream<VssWriterMetadataFileDescriptor> getFiles() {
        // Each call opens a new stream over the same immutable list, so a stream that one caller
        // has used up does not affect the next call.
        return files.stream();
    }

    @Override
    public int getDatabaseFileCount() {
        return databaseFiles.size();
    }

    @Override
    public VssWriterMetadataFileDescriptor getDatabaseFile(int idx) {
        // The same range rule holds here and in getDatabaseLogFile and getDependency, each against
        // its own count.
        return databaseFiles.get(idx);
    }

    @Override
    public int getDatabaseLogFileCount() {
        return databaseLogFiles.size();
    }

    @Override
    public VssWriterMetadataFileDescriptor getDatabaseLogFile(int idx) {
        return databaseLogFiles.get(idx);
    }

    @Override
    public int getDependencyCount() {
        return dependencies.size();
    }

    @Override
    public VssWriterMetadataDependency getDependency(int idx) {
        return dependencies.get(idx);
    }
}
