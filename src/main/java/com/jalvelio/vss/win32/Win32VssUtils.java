package com.jalvelio.vss.win32;

/**
 * Names the logger of the VSS volume helpers.
 */
final class Win32VssUtils {

    /**
     * Private constructor, so the class is never instantiated.
     */
    private Win32VssUtils() {
    }
}
