package com.jalvelio.disk.unix;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.disk.TreeEntrySystem;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * The entries of a volume of a Unix storage system: its paths pass through the redirection
 * function (to a snapshot, say), and the other mount points bound it.
 */
public class UnixTreeEntrySystem implements TreeEntrySystem {

    private final Set<TreePath> mountPoints;
    private final StringResource strRes;
    private final FileService fileService;
    private final Function<TreePath, TreePath> redirectionFunction;
    private final UnixPathConverter pathConverter;
    private final List<UnixContainerMetaReader> containerMetaReaders;

    /**
     * Everything is kept as given. The mount point set is not copied, so the caller's later
     * changes to it are seen here.
     */
    public UnixTreeEntrySystem(Set<TreePath> mountPoints, StringResource strRes, FileService fileService,
        Function<TreePath, TreePath> redirectionFunction, UnixPathConverter pathConverter,
        List<UnixContainerMetaReader> containerMetaReaders) {
        this.mountPoints = mountPoints;
        this.strRes = strRes;
        this.fileService = fileService;
        this.redirectionFunction = redirectionFunction;
        this.pathConverter = pathConverter;
        this.containerMetaReaders = containerMetaReaders;
    }
}
