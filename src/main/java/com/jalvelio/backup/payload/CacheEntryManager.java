/*
 * Keeps the cache of the new snapshot in step with the cache of the previous one. It does this by
 * reading previous cache entries forward in ascending item-id order and copying or referencing
 * them under new item ids. find merges requested ids against the cache reader's stream and keeps
 * at most one read-ahead entry. copy uses find to locate an entry and rewrites its footprints into
 * a new entry. Because the reader only moves forward, callers must ask for previous ids in
 * non-decreasing order, or entries already passed are lost.
 */
package com.jalvelio.backup.payload;

import com.jalvelio.cache.CacheEntryReader;
import com.jalvelio.cache.CacheEntryWriter;
import com.jalvelio.cache.CacheReader;
import com.jalvelio.cache.CacheWriter;
import com.jalvelio.common.Thumbprint;
import com.jalvelio.common.hash.Hash;
import com.jalvelio.common.hash.HashType;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.OptionalLong;

import javax.annotation.Nullable;

class CacheEntryManager {

	/**
	 * Target for new entries; copy checks it is non-null before writing.
	 */
	private final CacheWriter cacheWriter;
	/**
	 * Null when there is no previous cache; find then always returns null.
	 */
	private final CacheReader cacheReader;

	/**
	 * Cache entry that was read ahead of the requested item id (see find method); kept so a later lookup of that id can use it.
	 */
	private CacheEntryReader storedCacheEntry;

	CacheEntryManager(@Nullable CacheReader cacheReader, CacheWriter cacheWriter) {
		this.cacheReader = cacheReader;
		this.cacheWriter = cacheWriter;
	}

	/**
	 * Returns the cache entry whose id equals itemId, or null. For example, with 7 stored, a
	 * request for 5 returns null and keeps 7. A request for 7 then returns it and clears the slot.
	 * A request for 9 with 7 stored drops 7 and reads forward until an id of at least 9 appears.
	 */
	public CacheEntryReader find(Thumbprint thumbprint, int itemId) {
		if (cacheReader == null) {
			return null;
		}
		switch (thumbprint.getHash().getType()) {
			// Thumbprints without an external hash have no cache entry to look up.
			case NONE:
			case EMBEDDED:
				return null;
			case MD5:
			case SHA256:
			case COMPOUND:
				if (storedCacheEntry != null) {
					if (storedCacheEntry.getItemId() > itemId) {
						return null;
					} else if (storedCacheEntry.getItemId() == itemId) {
						// The finally clause clears the slot after the return value is taken, so
						// the entry is handed out only once.
						try {
							return storedCacheEntry;
						} finally {
							storedCacheEntry = null;
						}
					} else {
						storedCacheEntry = null;
					}
				}
				CacheEntryReader cacheEntryReader;
				// Skips entries with lower ids, which no later request can use; the end of the
				// cache stream ends the search with null.
				while (true) {
					cacheEntryReader = cacheReader.readEntry();
					if (cacheEntryReader == null) {
						return null;
					} else if (cacheEntryReader.getItemId() >= itemId) {
						break;
					}
				}

				// The reader overshot the requested id, so the entry is stored for a later request
				// instead of being lost.
				if (cacheEntryReader.getItemId() > itemId) {
					storedCacheEntry = cacheEntryReader;
					return null;
				} else {
					storedCacheEntry = null;
					return cacheEntryReader;
				}
			default:
				throw new IllegalStateException("Hash type unknown: " + thumbprint.getHash().getType());
		}
	}

	/**
	 * Copies the previous item's cache entry to a new entry under currentItemId and returns the
	 * writer's position afterwards. Returns empty when find yields nothing.
	 */
	public OptionalLong copy(Thumbprint thumbprint, int previousItemId, int currentItemId) throws IOException {
		Preconditions.checkNotNull(cacheWriter, "cacheWriter");
		CacheEntryReader cacheEntryReader = find(thumbprint, previousItemId);
		if (cacheEntryReader == null) {
			return OptionalLong.empty();
		}

		Preconditions.checkState(previousItemId == cacheEntryReader.getItemId(), "Index and cache ids don't match: " + previousItemId + " != " + cacheEntryReader.getItemId());
		final byte[] hashData = new byte[16];
		try (CacheEntryWriter cacheEntryWriter = cacheWriter.createEntryWriter(currentItemId, cacheEntryReader.getHashType(), cacheEntryReader.getBlockSize())) {
			// Footprints are read into the reused buffer until readFootprint returns null and are
			// written one by one.
			while (cacheEntryReader.readFootprint(hashData) != null) {
				cacheEntryWriter.writeFootprint(Hash.md5(hashData));
			}
			return OptionalLong.of(cacheEntryWriter.getPosition());
		}
	}

	/**
	 * Writes a new entry for currentItemId, with MD5 type and a block size of 32768, that holds
	 * only a reference to the given position.
	 */
	public void writeReferenceEntry(int currentItemId, long position) throws IOException {
		try (CacheEntryWriter cacheEntryWriter = cacheWriter.createEntryWriter(currentItemId, HashType.MD5, 32768)) {
			cacheEntryWriter.seek(cacheEntryWriter.getPosition());
			cacheEntryWriter.writeReference(position);
		}
	}
}
