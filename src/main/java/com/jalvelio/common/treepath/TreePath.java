package com.jalvelio.common.treepath;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Immutable list of names leading from a root to an entry, for example {@code ["C:", "Windows"]}
 * or, on a Unix file system, {@code ["", "usr", "bin"]} where the empty first name stands for the
 * root "/". Paths made by a case-insensitive factory compare their names ignoring case; two paths
 * are equal only when both are of the same kind and their names match.
 */
public final class TreePath implements Comparable<TreePath> {

    private final ImmutableList<String> elements;
    private final boolean caseSensitive;
    /**
     * The names as they are compared: the names themselves, or their case-folded form when the
     * path is case-insensitive.
     */
    private final ImmutableList<String> keys;

    TreePath(ImmutableList<String> elements, boolean caseSensitive) {
        this.elements = elements;
        this.caseSensitive = caseSensitive;
        // Keys are folded once here, so equals, hashCode and compareTo never fold again.
        this.keys = caseSensitive ? elements : fold(elements);
    }

    /**
     * Folds each character the way {@link String#equalsIgnoreCase} compares them, so folded names
     * are equal exactly when the names are equal ignoring case.
     */
    private static ImmutableList<String> fold(ImmutableList<String> elements) {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        for (String element : elements) {
            StringBuilder folded = new StringBuilder(element.length());
            for (int i = 0; i < element.length(); i++) {
                // Upper then lower case mirrors equalsIgnoreCase, which also matches characters
                // that agree only in upper case; Character methods ignore the default locale.
                folded.append(Character.toLowerCase(Character.toUpperCase(element.charAt(i))));
            }
            builder.add(folded.toString());
        }
        return builder.build();
    }

    private TreePath with(ImmutableList<String> newElements) {
        return new TreePath(newElements, caseSensitive);
    }

    /**
     * The path with no names, of the same case sensitivity.
     */
    public TreePath empty() {
        return with(ImmutableList.of());
    }

    public int getElementCount() {
        return elements.size();
    }

    /**
     * The last name of the path, or an empty string for the empty path.
     */
    public String getName() {
        // The empty path gives an empty string, the same as the Unix root [""].
        return elements.isEmpty() ? "" : elements.get(elements.size() - 1);
    }

    /**
     * The path of the first name only, for example the volume of a file path; the empty path
     * returns itself.
     */
    public TreePath getRoot() {
        // Math.min keeps the empty path valid: elementAt(0) of an empty path returns the path
        // itself.
        return elementAt(Math.min(1, elements.size()));
    }

    /**
     * The path made of the first {@code index} names, counting from 1: {@code elementAt(1)} is the
     * root and {@code elementAt(getElementCount())} the path itself.
     */
    public TreePath elementAt(int index) {
        // Index 0 is allowed and gives the empty path.
        if (index < 0 || index > elements.size()) {
            throw new IndexOutOfBoundsException("element " + index + " of " + this);
        }
        // Returns this when nothing is cut; the Guava subList is an immutable view, not a copy.
        return index == elements.size() ? this : with(elements.subList(0, index));
    }

    /**
     * The path without its first {@code count} names, for example relative to a mount point.
     */
    public TreePath skip(int count) {
        if (count < 0 || count > elements.size()) {
            throw new IndexOutOfBoundsException("skip " + count + " of " + this);
        }
        // skip(2) of [C:, data, x] gives [x]; skipping every name gives the empty path.
        return count == 0 ? this : with(elements.subList(count, elements.size()));
    }

    public TreePath append(String name) {
        // Builds a new list each time, so appending costs time linear in the path length.
        return with(ImmutableList.<String>builder().addAll(elements).add(name).build());
    }

    /**
     * The same path with its last name replaced.
     */
    public TreePath rename(String newName) {
        // The empty path has no last name to replace.
        if (elements.isEmpty()) {
            throw new IllegalStateException("the empty path has no name to rename");
        }
        return with(ImmutableList.<String>builder()
                .addAll(elements.subList(0, elements.size() - 1))
                .add(newName)
                .build());
    }

    /**
     * True when the other path lies directly below this one.
     */
    public boolean isParentOf(TreePath other) {
        // [C:] is the parent of [C:, data] but not of [C:, data, x]; a path is never its own
        // parent or ancestor.
        return other.getElementCount() == getElementCount() + 1 && startsOther(other);
    }

    /**
     * True when the other path lies below this one, at any depth.
     */
    public boolean isAncestorOf(TreePath other) {
        return other.getElementCount() > getElementCount() && startsOther(other);
    }

    private boolean startsOther(TreePath other) {
        // Paths of different case sensitivity never contain each other; callers check the size
        // first, so subList stays in bounds.
        return caseSensitive == other.caseSensitive && other.keys.subList(0, keys.size()).equals(keys);
    }

    /**
     * The names joined by the joiner. The Unix root, whose only name is empty, gives the
     * separator itself, so that {@code ["", "usr"]} and {@code [""]} give "/usr" and "/".
     */
    public String getFullPath(Joiner joiner) {
        // Joining [""] alone gives an empty string, while ["", "usr"] already gives "/usr"; only
        // the lone root needs this.
        if (elements.size() == 1 && elements.get(0).isEmpty()) {
            // Two empty names joined give the separator itself, e.g. "/".
            return joiner.join("", "");
        }
        return joiner.join(elements);
    }

    public String getFullPath(String separator) {
        return getFullPath(Joiner.on(separator));
    }

    /**
     * The path as shown to the user, its names joined by the separator.
     */
    public String getDisplayPath(String separator) {
        return getFullPath(Joiner.on(separator));
    }

    /**
     * The path on the local file system: absolute when the path starts at a root, relative when
     * it is a plain list of names such as {@code ["keyring.json"]}.
     */
    public Path toJavaPath() {
        // ["C:", "Windows"] gives C:\Windows on Windows; the Unix root [""] gives "/".
        return Paths.get(getFullPath(Joiner.on(File.separator)));
    }

    public String[] toStringArray() {
        return elements.toArray(new String[0]);
    }

    /**
     * Compares name by name, a shorter path before the longer path it starts; case-insensitive
     * paths compare their names ignoring case.
     */
    @Override
    public int compareTo(TreePath other) {
        int count = Math.min(keys.size(), other.keys.size());
        for (int i = 0; i < count; i++) {
            // String.compareTo orders by UTF-16 code unit, so "B" sorts before "a" in
            // case-sensitive paths.
            int result = keys.get(i).compareTo(other.keys.get(i));
            if (result != 0) {
                return result;
            }
        }
        // When one path starts the other, the shorter one sorts first: [C:] before [C:, data].
        return Integer.compare(keys.size(), other.keys.size());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TreePath other = (TreePath) o;
        return caseSensitive == other.caseSensitive && keys.equals(other.keys);
    }

    @Override
    public int hashCode() {
        // Case sensitivity is left out of the hash; equal paths still hash alike, because equal
        // keys are required.
        return keys.hashCode();
    }

    @Override
    public String toString() {
        // Always joined with '/', whatever the platform's separator.
        return getFullPath(Joiner.on('/'));
    }
}
