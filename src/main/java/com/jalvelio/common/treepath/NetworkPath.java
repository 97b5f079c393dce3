package com.jalvelio.common.treepath;

import com.jalvelio.common.SpecialPath;

/**
 * Recognises paths on a network share: their root is a UNC share such as "\\server\share".
 */
public final class NetworkPath {

    private NetworkPath() {
    }

    /**
     * Paths in the Win32 device namespace ("\\?\", "\\.\") start the same way but are local, so
     * they are not network paths.
     */
    public static boolean isNetworkPath(TreePath path) {
        // "\\server\share" is a network path; "\\?\C:" also starts with two backslashes but is
        // excluded.
        return path.getRoot().getName().startsWith("\\\\") && !SpecialPath.isSpecialPath(path);
    }
}
