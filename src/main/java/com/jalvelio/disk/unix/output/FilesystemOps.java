package com.jalvelio.disk.unix.output;

import com.jalvelio.common.StringResource;

/**
 * The file system calls a restore makes on a Unix host.
 */
public class FilesystemOps {

    private final StringResource strRes;

    /**
     * Private, so instances come only from getDefaultFilesystemOps.
     */
    private FilesystemOps(StringResource strRes) {
        this.strRes = strRes;
    }

    /**
     * The calls of this machine's file system.
     */
    public static FilesystemOps getDefaultFilesystemOps(StringResource strRes) {
        // A new instance on every call.
        return new FilesystemOps(strRes);
    }
}
