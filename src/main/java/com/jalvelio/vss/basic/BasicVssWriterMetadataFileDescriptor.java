package com.jalvelio.vss.basic;

import com.jalvelio.vsstypes.VssWriterMetadataFileDescriptor;

import java.util.Optional;

/**
 * The files a writer names: the files matching the file spec in the folder at the path, and its
 * subfolders when recursive. Copied out of VSS.
 */
public class BasicVssWriterMetadataFileDescriptor implements VssWriterMetadataFileDescriptor {

    private final Optional<String> alternateLocation;
    /**
     * Kept as the raw int given; no bit of it is read here.
     */
    private final int backupTypeMask;
    private final String fileSpec;
    private final String path;
    private final boolean recursive;

    /**
     * An empty alternateLocation means none was given; path and fileSpec are stored as given,
     * without joining or normalizing them.
     */
    public BasicVssWriterMetadataFileDescriptor(Optional<String> alternateLocation, int backupTypeMask, String fileSpec,
                                                String path, boolean recursive) {
        this.alternateLocation = alternateLocation;
        this.backupTypeMask = backupTypeMask;
        this.fileSpec = fileSpec;
        this.path = path;
        this.recursive = recursive;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getFileSpec() {
        return fileSpec;
    }

    @Override
    public Optional<String> getAlternateLocation() {
        return alternateLocation;
    }

    @Override
    public boolean isRecursive() {
        return recursive;
    }

    @Override
    public int getBackupTypeMask() {
        return backupTypeMask;
    }
}
