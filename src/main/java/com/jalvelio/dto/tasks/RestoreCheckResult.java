package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The check of each mount point a restore writes to.
 */
public class RestoreCheckResult {

    /**
     * One check per mount point. There is no overall verdict; a reader has to look at the issues
     * of each mount.
     */
    private final List<MountCheck> mounts;

    @JsonCreator
    public RestoreCheckResult(@JsonProperty("mounts") List<MountCheck> mounts) {
        this.mounts = mounts;
    }

    public List<MountCheck> getMounts() {
        return mounts;
    }
}
