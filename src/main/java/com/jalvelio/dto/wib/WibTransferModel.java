package com.jalvelio.dto.wib;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * What Windows Image Backup finds on the service's machine: its drive letters ("C:"), those of the
 * volumes critical to the system, whether Windows Server Backup is installed and whether the
 * machine is a virtual one.
 */
public class WibTransferModel {

    /**
     * Letters with a colon, such as "C:". criticalDriveLetters lists those of the volumes critical
     * to the system.
     */
    private final List<String> driveLetters;
    private final List<String> criticalDriveLetters;
    private final boolean installed;
    /**
     * These are primitives, so a reply without installed or hostVirtualised reads as false.
     */
    private final boolean hostVirtualised;

    @JsonCreator
    public WibTransferModel(
            @JsonProperty("driveLetters") List<String> driveLetters,
            @JsonProperty("criticalDriveLetters") List<String> criticalDriveLetters,
            @JsonProperty("installed") boolean installed,
            @JsonProperty("hostVirtualised") boolean hostVirtualised) {
        this.driveLetters = driveLetters;
        this.criticalDriveLetters = criticalDriveLetters;
        this.installed = installed;
        this.hostVirtualised = hostVirtualised;
    }

    public List<String> getDriveLetters() {
        return driveLetters;
    }

    public List<String> getCriticalDriveLetters() {
        return criticalDriveLetters;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isHostVirtualised() {
        return hostVirtualised;
    }
}
