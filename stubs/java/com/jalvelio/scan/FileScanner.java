// Stand-in for the backup engine: scans the local file system for what a selection includes. It
// walks from the roots of the selection's rules into every folder the selection does not exclude
// and reports the folders and the included files, names sorted, as a list of scan entries. Links
// and special files are left out. Each folder is read through the redirection, which leads a path of
// a volume into its snapshot; the entries keep their own paths.
package com.jalvelio.scan;

import com.jalvelio.backup.PayloadInterruptedException;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.InclusionResult;
import com.jalvelio.selection.SelectionNode;
import com.jalvelio.selection.basic.BasicSelectionModel;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileScanner {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileScanner.class);

    private final BasicSelectionModel selection;
    private final CancellationToken cancellationToken;
    private final Function<TreePath, TreePath> redirection;

    public FileScanner(BasicSelectionModel selection, CancellationToken cancellationToken,
                       Function<TreePath, TreePath> redirection) {
        this.selection = selection;
        this.cancellationToken = cancellationToken;
        this.redirection = redirection;
    }

    /**
     * @throws PayloadInterruptedException when the token is cancelled during the scan
     */
    public List<ScanEntry> scan() throws IOException {
        TreeSet<TreePath> roots = new TreeSet<>();
        for (Authority authority : Authority.values()) {
            BasicSelectionModel.Layer layer = selection.getLayer(authority);
            layer.getNodeRules().keySet().forEach(path -> roots.add(path.getRoot()));
            layer.getItemRules().keySet().forEach(path -> roots.add(path.getRoot()));
            layer.getInclusionFilters().keySet().forEach(path -> roots.add(path.getRoot()));
        }
        List<ScanEntry> entries = new ArrayList<>();
        for (TreePath root : roots) {
            if (root.getElementCount() > 0 && selection.isIncluded(new SelectionNode(root)) != InclusionResult.No
                    && Files.isDirectory(redirection.apply(root).toJavaPath(), LinkOption.NOFOLLOW_LINKS)) {
                scanNode(root, Files.readAttributes(redirection.apply(root).toJavaPath(), BasicFileAttributes.class,
                        LinkOption.NOFOLLOW_LINKS), entries);
            }
        }
        return entries;
    }

    /**
     * @param attributes The node's own attributes; for a node below a root, as its parent's listing read them.
     */
    private void scanNode(TreePath path, BasicFileAttributes attributes, List<ScanEntry> entries) throws IOException {
        if (cancellationToken.isCancelled()) {
            throw new PayloadInterruptedException(new InterruptedIOException("scan cancelled"));
        }
        entries.add(new ScanNode(path, attributes.creationTime().toMillis(), attributes.lastModifiedTime().toMillis(),
                attributes.lastAccessTime().toMillis(), ExtraMap.EMPTY));
        entries.add(new ScanNodeListingStart(path, ExtraMap.EMPTY));
        for (Map.Entry<String, BasicFileAttributes> child : list(path).entrySet()) {
            TreePath childPath = path.append(child.getKey());
            BasicFileAttributes childAttributes = child.getValue();
            if (childAttributes.isDirectory()) {
                if (selection.isIncluded(new SelectionNode(childPath)) != InclusionResult.No) {
                    scanNode(childPath, childAttributes, entries);
                }
            } else if (childAttributes.isRegularFile() && selection.includesItem(childPath)) {
                entries.add(new ScanItem(childPath, childAttributes.size(), childAttributes.creationTime().toMillis(),
                        childAttributes.lastModifiedTime().toMillis(), childAttributes.lastAccessTime().toMillis()));
            }
        }
        entries.add(new ScanNodeListingEnd(path));
        entries.add(new ScanNodeEnd(path));
    }

    /**
     * The entries of the folder by name; a folder that cannot be read is taken as empty.
     */
    private Map<String, BasicFileAttributes> list(TreePath path) {
        Map<String, BasicFileAttributes> children = new TreeMap<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(redirection.apply(path).toJavaPath())) {
            for (Path child : stream) {
                children.put(child.getFileName().toString(),
                        Files.readAttributes(child, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS));
            }
        } catch (IOException e) {
            LOGGER.warn("Cannot list {}", path, e);
        }
        return children;
    }
}
