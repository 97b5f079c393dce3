package com.jalvelio.common.treepath;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Makes the tree paths of one file system or feature tree; every path it makes compares its names
 * with the case sensitivity given here.
 */
public class TreePathFactory {

    /**
     * Accepts both backslash and slash. Dropping empty pieces drops doubled and trailing
     * separators, so "C:\dir\\" gives ["C:", "dir"].
     */
    private static final Splitter WINDOWS_SPLITTER = Splitter.on(CharMatcher.anyOf("\\/")).omitEmptyStrings();
    /**
     * Dropping empty pieces also drops the piece before a leading "/", which is why the Unix
     * branch adds the empty root name itself.
     */
    private static final Splitter UNIX_SPLITTER = Splitter.on('/').omitEmptyStrings();

    private final boolean caseSensitive;

    public TreePathFactory(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * The path of exactly these names; {@code create()} is the empty path and {@code create("")}
     * the Unix root.
     */
    public TreePath create(String... elements) {
        return new TreePath(ImmutableList.copyOf(elements), caseSensitive);
    }

    /**
     * Splits a file system path into names. Windows paths ("C:\dir", "\\server\share\dir",
     * "\\?\Volume{id}\dir") keep their drive, share or device as the first name and may use either
     * slash; any other path is split on "/", where a leading "/" gives the empty root name.
     */
    public TreePath parse(String path) {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        // Both prefixes are four characters long. "\\?\Volume{id}\dir" gives ["\\?\Volume{id}",
        // "dir"], and a bare prefix gives the empty path.
        if (path.startsWith("\\\\?\\") || path.startsWith("\\\\.\\")) {
            // Device namespace: the prefix and the device name form the root.
            List<String> names = WINDOWS_SPLITTER.splitToList(path.substring(4));
            if (!names.isEmpty()) {
                builder.add(path.substring(0, 4) + names.get(0));
                builder.addAll(names.subList(1, names.size()));
            }
        } else if (path.startsWith("\\\\")) {
            // UNC path: server and share form the root.
            List<String> names = WINDOWS_SPLITTER.splitToList(path.substring(2));
            // "\\server" alone gives the one-name root "\\server"; "\\" alone gives the empty
            // path.
            if (names.size() >= 2) {
                builder.add("\\\\" + names.get(0) + "\\" + names.get(1));
                builder.addAll(names.subList(2, names.size()));
            } else if (!names.isEmpty()) {
                builder.add("\\\\" + names.get(0));
            }
        } else if (path.length() >= 2 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0))) {
            builder.addAll(WINDOWS_SPLITTER.split(path));
        } else {
            // "/" gives [""], "/a/b" gives ["", "a", "b"], "a/b" gives ["a", "b"] and "" gives the
            // empty path.
            if (path.startsWith("/")) {
                builder.add("");
            }
            builder.addAll(UNIX_SPLITTER.split(path));
        }
        return new TreePath(builder.build(), caseSensitive);
    }
}
