package com.jalvelio.disk.unix.output;

import com.jalvelio.common.file.FileService;
import com.jalvelio.disk.MountOutputFactory;
import com.jalvelio.disk.unix.Stat;

import java.util.List;

/**
 * Makes the writers of the entries that a restore puts under the mount points of a Unix storage
 * system, with these metadata writers.
 */
public class UnixMountOutputFactory implements MountOutputFactory {

    private final FileService fileService;
    private final FilesystemOps filesystemOps;
    private final Stat.Provider statProvider;
    private final List<UnixContainerMetaWriter> containerMetaWriters;
    private final List<UnixItemMetaWriter> itemMetaWriters;

    /**
     * Every argument is kept as given. The two writer lists are not copied, so later changes to
     * them are seen here.
     */
    public UnixMountOutputFactory(FileService fileService, FilesystemOps filesystemOps, Stat.Provider statProvider,
        List<UnixContainerMetaWriter> containerMetaWriters, List<UnixItemMetaWriter> itemMetaWriters) {
        this.fileService = fileService;
        this.filesystemOps = filesystemOps;
        this.statProvider = statProvider;
        this.containerMetaWriters = containerMetaWriters;
        this.itemMetaWriters = itemMetaWriters;
    }
}
