/*
 * Operations to remember or forget nodes and items identified by tree paths. Each may throw
 * IOException, so callers must handle I/O failures.
 */
package com.jalvelio.common.feature;

import com.jalvelio.common.treepath.TreePath;

import java.io.IOException;

public interface MutableFeatureService {
    void rememberNode(TreePath nodePath) throws IOException;
    void rememberItem(TreePath itemPath) throws IOException;
    void forgetNode(TreePath nodePath) throws IOException;
    void forgetItem(TreePath itemPath) throws IOException;
}
