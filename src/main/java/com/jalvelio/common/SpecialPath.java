package com.jalvelio.common;

import com.jalvelio.common.treepath.TreePath;

/**
 * Recognises paths in the Win32 device namespace ("\\?\..." and "\\.\..."), such as volumes
 * without a drive letter or shadow copy devices, which are not plain file system paths.
 */
public final class SpecialPath {

    private SpecialPath() {
    }

    public static boolean isSpecialPath(TreePath path) {
        String root = path.getRoot().getName();
        // The Java literals read \\?\ and \\.\; only the root, the path's first name, is checked.
        return root.startsWith("\\\\?\\") || root.startsWith("\\\\.\\");
    }
}
