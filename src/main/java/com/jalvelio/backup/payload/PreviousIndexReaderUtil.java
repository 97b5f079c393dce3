package com.jalvelio.backup.payload;

import com.jalvelio.index.IndexEntry;
import com.jalvelio.index.IndexItemCommonEntry;
import com.jalvelio.indexio.IndexEntryReader;
import com.jalvelio.indexio.PreviousIndexIdLookupReader;

import java.io.IOException;

/**
 * A class to find referenced entries in the previous index.
 */
public class PreviousIndexReaderUtil {

	private final PreviousIndexIdLookupReader listIndexIdReader;
	private final IndexEntryReader previousIndexEntryReader;

	PreviousIndexReaderUtil(PreviousIndexIdLookupReader listIndexIdReader, IndexEntryReader previousIndexEntryReader) {
		this.listIndexIdReader = listIndexIdReader;
		this.previousIndexEntryReader = previousIndexEntryReader;
	}

	/**
	 * Returns null if the current id has no previous id
	 * @param currentId id in the current index
	 * @return the previous index entry mapped to the current id
	 */
	IndexItemCommonEntry getPreviousEntry(int currentId) {
		try {
			int previousId = listIndexIdReader.getPreviousId(currentId);
			// A previous id of -1 means the current id has no counterpart in the previous index.
			if (previousId == -1) {
				return null;
			}
			return getPreviousEntryInReader(previousId);
		} catch (IOException e) {
			throw new PreviousIndexLookupException(e);
		}
	}

	private IndexItemCommonEntry getPreviousEntryInReader(int previousId) throws IOException {
		IndexEntry entry;
		// The previous index is read forward only, so lookups must come in increasing previous id
		// order; entries passed over, including non-items, cannot be read again.
		while ((entry = previousIndexEntryReader.readEntry()) != null) {
			if (entry instanceof IndexItemCommonEntry) {
				IndexItemCommonEntry itemCommonEntry = (IndexItemCommonEntry) entry;
				if (itemCommonEntry.getId() == previousId) {
					return itemCommonEntry;
				}
			}
		}
		// Reaching the end means the id mapping and the previous index disagree, or the id was
		// already passed by an earlier lookup.
		throw new IllegalStateException("Previous Index lookup id not found in previous index:" + previousId);
	}
}
