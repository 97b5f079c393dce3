package com.jalvelio.common.system.linux;

import com.jalvelio.common.system.OsVariant;

/**
 * The Linux distribution of this machine and its version, as the distribution itself numbers it.
 */
public interface LinuxFsbSystemInfo {

    OsVariant getOsVariant();

    String getVersion();
}
