/*
 * Specializes the shared payload producer in two of its hooks and leaves all other processing to
 * the superclass. An item found in the missing state is treated exactly like an item in the rest
 * state, and the missing entry passed in is ignored. A hard link is processed as an added entry,
 * together with whatever the registry already holds for that link. The result is then stored back
 * in the registry, so a later occurrence of the same hard link sees it. The registry is both
 * handed to the superclass and kept here, so both work on one shared instance.
 */
package com.jalvelio.backup.payload;

import com.jalvelio.backup.MissingEntry;
import com.jalvelio.backup.MissingEntryFactory;
import com.jalvelio.backup.PayloadMissingEntryClassifier;
import com.jalvelio.backup.PayloadResult;
import com.jalvelio.backup.patching.HardLinkReferenceRegistry;
import com.jalvelio.backup.patching.Patcher;
import com.jalvelio.backup.statistics.ProcessedStatisticsAccumulator;
import com.jalvelio.cache.CacheReader;
import com.jalvelio.cache.CacheWriter;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.index.IndexEntryState;
import com.jalvelio.index.IndexItemCommonEntry;
import com.jalvelio.indexio.IndexEntryReader;
import com.jalvelio.indexio.IndexOutput;
import com.jalvelio.indexio.PreviousIndexIdLookupReader;
import com.jalvelio.scan.HardLink;
import com.jalvelio.scan.MountInput;
import com.jalvelio.scan.ScanItem;

import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Payload producer that processes missing items like the rest state and registers hard links as added.
 */
public class HashedPayloadProducer extends PayloadProducer {

	/**
	 * Shared with the superclass; it maps each hard link to the result of processing it, for use
	 * by later occurrences.
	 */
	private final HardLinkReferenceRegistry hardLinkReferenceRegistry;

	/**
	 * Every argument except the registry is passed straight to the superclass. The cache reader
	 * may be null, as the annotation allows.
	 */
	public HashedPayloadProducer(UUID accountId,
	                             @Nonnull IndexOutput indexWriter,
	                             @Nonnull CacheWriter cacheWriter,
	                             @Nullable CacheReader cacheReader,
	                             @Nonnull MountInput mountInput,
	                             @Nonnull Patcher patcher,
	                             @Nonnull ProcessedStatisticsAccumulator statistics,
	                             @Nonnull StringResource strRes,
	                             @Nonnull MissingEntryFactory missingEntryFactory,
	                             PayloadMissingEntryClassifier missingEntryClassifier,
	                             Function<TreePath, TreePath> redirectionFunction,
	                             LocalRemapService localRemapService,
	                             PreviousIndexIdLookupReader listIndexIdReader,
	                             IndexEntryReader previousIndexEntryReader,
	                             IntCounter itemCounter,
	                             PayloadResult.Visitor payloadResultLoggerVisitor,
	                             HardLinkReferenceRegistry hardLinkReferenceRegistry,
	                             boolean localCopyEnable,
	                             UnselectedLinkIndexEntryEvaluator unselectedLinkIndexEntryEvaluator) {

		// The superclass takes itemCounter right after patcher, which is a different position from
		// this constructor's parameter list, so keep the order in mind when changing either
		// signature.
		super(accountId,
				indexWriter,
				cacheWriter,
				cacheReader,
				mountInput,
				patcher,
				itemCounter,
				statistics,
				strRes,
				missingEntryFactory,
				missingEntryClassifier,
				redirectionFunction,
				localRemapService,
				listIndexIdReader,
				previousIndexEntryReader,
				payloadResultLoggerVisitor,
				hardLinkReferenceRegistry,
				localCopyEnable,
				unselectedLinkIndexEntryEvaluator);

		this.hardLinkReferenceRegistry = hardLinkReferenceRegistry;
	}

	/**
	 * The missing entry and its classification are not consulted; rest-state handling decides what
	 * is written.
	 */
	@Override
	void processMissingState(IndexItemCommonEntry indexItemCommonEntry, ScanItem scanItem, MissingEntry missingEntry) {
		processRestState(scanItem, indexItemCommonEntry);
	}

	/**
	 * The registry is read before add, so processHardlink receives the earlier value for this
	 * link, if any. Its result then replaces that value. The index entry argument is not used.
	 */
	@Override
	void handleHardlink(IndexItemCommonEntry indexItemEntry, ScanItem item, HardLink hardLink) {
		hardLinkReferenceRegistry.add(hardLink, processHardlink(item, hardLinkReferenceRegistry.get(hardLink), IndexEntryState.ADDED));
	}
}
