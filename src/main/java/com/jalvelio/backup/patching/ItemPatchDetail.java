package com.jalvelio.backup.patching;

import com.jalvelio.cache.CacheEntryReader;
import com.jalvelio.common.Thumbprint;
import com.jalvelio.common.hash.HashType;
import com.jalvelio.index.IndexItemCommonEntry;

import javax.annotation.Nullable;

/**
 * Decides how an item in the new snapshot should be written based on the previous item (if exists) and whether the caller had a cache entry for this item.
 */
class ItemPatchDetail {

	private final Thumbprint previousThumbprint;
	private final PatchMode embeddedMode;
	private final PatchMode normalMode;

	private ItemPatchDetail(Thumbprint previousThumbprint, PatchMode embeddedMode, PatchMode normalMode) {
		this.previousThumbprint = previousThumbprint;
		this.embeddedMode = embeddedMode;
		this.normalMode = normalMode;
	}

	Thumbprint getPreviousThumbprint() {
		return previousThumbprint;
	}

	PatchMode getEmbeddedMode() {
		return embeddedMode;
	}

	PatchMode getNormalMode() {
		return normalMode;
	}

	/**
	 * previousItem null means the item is added as new regardless of cache; with a previous item
	 * but no cache entry, only a NONE hash still counts as new, every other type is re-added
	 * against the previous thumbprint.
	 */
	static ItemPatchDetail calculatePatchDetail(@Nullable IndexItemCommonEntry previousItem, @Nullable CacheEntryReader cacheEntryReader) {
		if (previousItem == null) { // no previous index entry, so this file was not in the previous snapshot
			return ADDED_NEW;
		} else if (cacheEntryReader == null) { // no cache entry to patch against
			if (previousItem.getThumbprint().getHash().getType() == HashType.NONE) {
				return ADDED_NEW;
			} else {
				return reAdd(previousItem.getThumbprint());
			}
		}
		// With a cache entry present, only MD5, SHA256 and COMPOUND hashes allow patching the
		// normal data; any hash type added later must get a case here or this throws.
		switch (previousItem.getThumbprint().getHash().getType()) {
			case NONE:
				return ADDED_NEW;
			case EMBEDDED:
				return reAdd(previousItem.getThumbprint());
			case MD5:
			case SHA256:
			case COMPOUND:
				return patchOrAdd(previousItem.getThumbprint());
			default:
				throw new IllegalStateException("unknown hash type " + previousItem.getThumbprint().getHash().getType());
		}
	}

	/**
	 * No previous thumbprint: the item is added as new in both modes.
	 */
	private static final ItemPatchDetail ADDED_NEW = new ItemPatchDetail(Thumbprint.NONE, PatchMode.ADDED_NEW, PatchMode.ADDED_NEW);

	private static ItemPatchDetail reAdd(Thumbprint previousThumbprint) {
		/*
		 * reAdd: the previous thumbprint has an embedded hash, or there is no cache entry for a previous hash
		 */
		return new ItemPatchDetail(previousThumbprint, PatchMode.RE_ADDED, PatchMode.RE_ADDED);
	}

	private static ItemPatchDetail patchOrAdd(Thumbprint patchThumbprint) {
		/*
		 * embedded data is re-added, normal data is patched against the previous thumbprint
		 */
		return new ItemPatchDetail(patchThumbprint, PatchMode.RE_ADDED, PatchMode.PATCH);
	}
}
