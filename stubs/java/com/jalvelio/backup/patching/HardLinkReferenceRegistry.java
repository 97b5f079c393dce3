// Stand-in for the backup engine: the index entry last written for each hard-linked file of a run.
package com.jalvelio.backup.patching;

import com.jalvelio.index.IndexItemCommonEntry;
import com.jalvelio.scan.HardLink;

import java.util.HashMap;
import java.util.Map;

public class HardLinkReferenceRegistry {

    private final Map<HardLink, IndexItemCommonEntry> entries = new HashMap<>();

    /**
     * @return The entry, null when none was added for the hard link.
     */
    public IndexItemCommonEntry get(HardLink hardLink) {
        return entries.get(hardLink);
    }

    public void add(HardLink hardLink, IndexItemCommonEntry entry) {
        entries.put(hardLink, entry);
    }
}
