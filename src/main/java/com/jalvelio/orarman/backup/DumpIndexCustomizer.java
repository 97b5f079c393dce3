/*
 * Renames index entries for RMAN dump files so that they point at the files actually dumped.
 * Dumped paths are sorted up front. prepare groups the dump file names by base name, meaning the
 * text before the last section prefix. The rewrite function then gives each matching index entry
 * the next unused name from its group, removing that name as it goes. Because the groups are
 * shared and drained, entries are paired with files in the order apply is called.
 * createRewriteFunction must run before any entry is rewritten.
 */
package com.jalvelio.orarman.backup;

import com.jalvelio.common.IndexCustomizer;
import com.jalvelio.common.IndexHeaderCustomizer;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.indexio.IndexHeader;
import com.google.common.base.Function;

import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.checkerframework.checker.nullness.qual.Nullable;

class DumpIndexCustomizer implements IndexCustomizer {
    /**
     * TreeMap from base name to the full dumped file names, kept in sorted path order and consumed
     * from the front by the rewrite function.
     */
    private final Map<String, List<String>> baseToFullNames = new TreeMap<>();

    private final List<Path> rmanDumpedFiles;

    DumpIndexCustomizer(Stream<Path> rmanDumpedFiles) {
        // Sorting here fixes the order within each base-name group, which decides which file an
        // entry receives.
        this.rmanDumpedFiles = rmanDumpedFiles.sorted().collect(Collectors.toList());
    }

    private boolean isDumpFile(String fileName) {
        return RmanScripts.TABLESPACE_PATTERN.matcher(fileName).find()
                || RmanScripts.CONTROLFILE_PATTERN.matcher(fileName).find()
                || RmanScripts.SPFILE_PATTERN.matcher(fileName).find();
    }

    /**
     * Fills the shared map each time it runs. Names that match none of the dump patterns are
     * skipped, so only tablespace, control file and spfile dumps are grouped.
     */
    private void prepare() {
        rmanDumpedFiles.forEach(p -> {
            String fileName = p.getFileName().toString();
            if (!isDumpFile(fileName))
                return;
            // Relies on every name that matches a pattern containing the prefix; if it did not,
            // lastIndexOf would return -1 and substring would throw.
            int underscoreIndex = fileName.lastIndexOf(RmanScripts.LAST_SECTION_PREFIX);
            String baseName = fileName.substring(0, underscoreIndex);
            if (!baseToFullNames.containsKey(baseName)) {
                baseToFullNames.put(baseName, new LinkedList<>());
            }
            baseToFullNames.get(baseName).add(fileName);
        });
    }

    @Override
    public Optional<IndexHeaderCustomizer> createIndexHeaderCustomizer(TreePath mountPoint, Optional<IndexHeader> previousIndexHeader) {
        // No header changes are needed; only entry paths are rewritten.
        return Optional.empty();
    }

    @Override
    public Optional<Function<IndexEntry, IndexEntry>> createRewriteFunction(IndexHeader header) {
        prepare();

        // Renames dump file entries to the next dumped file sharing the same base name
        return Optional.of(new Function<IndexEntry, IndexEntry>() {
            @Override
            public @Nullable IndexEntry apply(@Nullable IndexEntry input) {
                if (input == null)
                    return null;
                String entryName = input.getPath().getName();
                if (entryName == null || entryName.isEmpty()) {
                    return input;
                }
                if (!isDumpFile(entryName)) {
                    return input;
                }
                int underscoreIndex = entryName.lastIndexOf(RmanScripts.LAST_SECTION_PREFIX);
                String baseName = entryName.substring(0, underscoreIndex);
                // Example: if base B has two dumped files B<p>1 and B<p>2, the first B entry
                // becomes B<p>1, the second becomes B<p>2, and a third is left unchanged because
                // the list is empty.
                List<String> possibleMatches = baseToFullNames.get(baseName);
                if (possibleMatches == null || possibleMatches.size() <= 0) {
                    return input;
                }
                String newName = possibleMatches.get(0);
                // Removing the used name means two entries never receive the same file; the list
                // is a LinkedList, so removing from the front is cheap.
                possibleMatches.remove(0);
                return input.path(input.getPath().rename(newName));
            }
        });
    }
}
