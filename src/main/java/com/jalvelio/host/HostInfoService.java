package com.jalvelio.host;

import java.util.Optional;
import java.util.OptionalLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facts of the host the program runs on, and its rules for file names and paths.
 */
public interface HostInfoService {

    /**
     * The log of the host's services and of the host commands they run.
     */
    Logger LOGGER = LoggerFactory.getLogger(HostInfoService.class);

    String getName();

    /**
     * Empty when the host does not tell.
     */
    OptionalLong getTotalMemoryInBytes();

    /**
     * File and folder names have separate checks, so a platform may allow different characters in
     * each.
     */
    boolean allCharsInFileNameLegal(String fileName);

    boolean allCharsInFolderNameLegal(String folderName);

    boolean isAbsolutePath(String path);

    boolean isSamePath(String thisPath, String thatPath);

    boolean isAesAccelerated();

    boolean isVirtualMachine();

    Optional<String> getCpuInfo();
}
