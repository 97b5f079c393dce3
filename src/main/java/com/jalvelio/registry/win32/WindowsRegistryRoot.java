package com.jalvelio.registry.win32;

/**
 * The root keys of the Windows registry.
 */
public enum WindowsRegistryRoot {
    /**
     * HKLM is the only root listed. Other roots have no constant.
     */
    HKLM
}
