// Stand-in for the backup engine: maps the id of each item of a backup's index to the id the same
// item had in the index of the backup before (-1: none). The backup run matches the two by path
// and keeps the map beside the index, where a restore follows it back to older backups.
package com.jalvelio.indexio;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.index.IndexItemCommonEntry;
import com.jalvelio.scan.ScanEntry;
import com.jalvelio.scan.ScanItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class PreviousIndexIdLookupReader {

    private final int[] previousIds;

    private PreviousIndexIdLookupReader(int[] previousIds) {
        this.previousIds = previousIds;
    }

    /**
     * Gives the items of the scan their ids, in scan order from 0, and looks each up by path in the
     * previous index (none: no previous backup).
     */
    public static PreviousIndexIdLookupReader match(Iterable<ScanEntry> scan, @Nullable IndexEntryReader previousIndex) throws IOException {
        Map<TreePath, Integer> previousItems = new HashMap<>();
        if (previousIndex != null) {
            IndexEntry entry;
            while ((entry = previousIndex.readEntry()) != null) {
                if (entry instanceof IndexItemCommonEntry) {
                    previousItems.put(entry.getPath(), ((IndexItemCommonEntry) entry).getId());
                }
            }
        }
        int[] ids = new int[0];
        int count = 0;
        for (ScanEntry entry : scan) {
            if (entry instanceof ScanItem) {
                if (count == ids.length) {
                    ids = Arrays.copyOf(ids, Math.max(16, count * 2));
                }
                ids[count++] = previousItems.getOrDefault(entry.getPath(), -1);
            }
        }
        return new PreviousIndexIdLookupReader(Arrays.copyOf(ids, count));
    }

    public static PreviousIndexIdLookupReader read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            int[] ids = new int[in.readInt()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = in.readInt();
            }
            return new PreviousIndexIdLookupReader(ids);
        }
    }

    public void write(Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            out.writeInt(previousIds.length);
            for (int id : previousIds) {
                out.writeInt(id);
            }
        }
    }

    public int getPreviousId(int currentId) throws IOException {
        return currentId < previousIds.length ? previousIds[currentId] : -1;
    }
}
