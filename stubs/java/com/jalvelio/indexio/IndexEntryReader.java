// Stand-in for the backup engine: reads the entries of an index one after the other.
package com.jalvelio.indexio;

import com.jalvelio.index.IndexEntry;

import java.io.IOException;

public interface IndexEntryReader {

    /**
     * @return The next entry, null at the end of the index.
     */
    IndexEntry readEntry() throws IOException;
}
