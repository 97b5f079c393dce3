/*
 * Operations that edit a selection over a tree. Nodes and items can be included, excluded or
 * removed, and nodes can be cleared one at a time or all at once. Node include, exclude and remove
 * take an optional job id, which the item operations and clear lack.
 */
package com.jalvelio.common.feature;

import com.jalvelio.common.treepath.TreePath;

import java.io.IOException;
import java.util.OptionalLong;

public interface SelectableFeatureService {
    void includeNode(TreePath nodePath, OptionalLong jobId) throws IOException;
    void excludeNode(TreePath nodePath, OptionalLong jobId) throws IOException;
    void removeNode(TreePath nodePath, OptionalLong jobId) throws IOException;
    void clearNode(TreePath nodePath) throws IOException;
    void clear() throws IOException;
    void includeItem(TreePath itemPath) throws IOException;
    void excludeItem(TreePath itemPath) throws IOException;
    void removeItem(TreePath itemPath) throws IOException;
}
