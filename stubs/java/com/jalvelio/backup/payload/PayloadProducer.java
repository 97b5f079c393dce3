// Stand-in for the backup engine: produces a backup's index, cache and payload from the entries
// of the scan, given in scan order. An item that has the same size and modification time as in the
// backup before is carried forward unchanged (IndexEntryNoChangeVisitor); any other item's content
// is read through the mount input and written by the patcher.
package com.jalvelio.backup.payload;

import com.jalvelio.backup.MissingEntry;
import com.jalvelio.backup.MissingEntryFactory;
import com.jalvelio.backup.PayloadInterruptedException;
import com.jalvelio.backup.PayloadMissingEntryClassifier;
import com.jalvelio.backup.PayloadProduceException;
import com.jalvelio.backup.PayloadResult;
import com.jalvelio.backup.patching.HardLinkReferenceRegistry;
import com.jalvelio.backup.patching.Patcher;
import com.jalvelio.backup.statistics.ProcessedStatisticsAccumulator;
import com.jalvelio.cache.CacheEntryReader;
import com.jalvelio.cache.CacheEntryWriter;
import com.jalvelio.cache.CacheReader;
import com.jalvelio.cache.CacheWriter;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.Thumbprint;
import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.common.hash.HashType;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.index.IndexEntryState;
import com.jalvelio.index.IndexItemCommonEntry;
import com.jalvelio.index.IndexNodeCommonEntry;
import com.jalvelio.index.IndexNodeListingStartMarkerEntry;
import com.jalvelio.indexio.IndexEntryReader;
import com.jalvelio.indexio.IndexOutput;
import com.jalvelio.indexio.PreviousIndexIdLookupReader;
import com.jalvelio.scan.HardLink;
import com.jalvelio.scan.MountInput;
import com.jalvelio.scan.ScanEntry;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.ScanNode;
import com.jalvelio.scan.ScanNodeEnd;
import com.jalvelio.scan.ScanNodeListingEnd;
import com.jalvelio.scan.ScanNodeListingStart;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.UUID;
import java.util.function.Function;

public abstract class PayloadProducer {

    private final IndexOutput indexWriter;
    private final CacheWriter cacheWriter;
    private final MountInput mountInput;
    private final Patcher patcher;
    private final IntCounter itemCounter;
    private final ProcessedStatisticsAccumulator statistics;
    private final Function<TreePath, TreePath> redirectionFunction;
    private final CacheEntryManager cacheEntryManager;
    private final PreviousIndexReaderUtil previousIndexReaderUtil;

    protected PayloadProducer(UUID accountId,
                              IndexOutput indexWriter,
                              CacheWriter cacheWriter,
                              CacheReader cacheReader,
                              MountInput mountInput,
                              Patcher patcher,
                              IntCounter itemCounter,
                              ProcessedStatisticsAccumulator statistics,
                              StringResource strRes,
                              MissingEntryFactory missingEntryFactory,
                              PayloadMissingEntryClassifier missingEntryClassifier,
                              Function<TreePath, TreePath> redirectionFunction,
                              LocalRemapService localRemapService,
                              PreviousIndexIdLookupReader listIndexIdReader,
                              IndexEntryReader previousIndexEntryReader,
                              PayloadResult.Visitor payloadResultVisitor,
                              HardLinkReferenceRegistry hardLinkReferenceRegistry,
                              boolean localCopyEnable,
                              UnselectedLinkIndexEntryEvaluator unselectedLinkIndexEntryEvaluator) {
        this.indexWriter = indexWriter;
        this.cacheWriter = cacheWriter;
        this.mountInput = mountInput;
        this.patcher = patcher;
        this.itemCounter = itemCounter;
        this.statistics = statistics;
        this.redirectionFunction = redirectionFunction;
        this.cacheEntryManager = new CacheEntryManager(cacheReader, cacheWriter);
        this.previousIndexReaderUtil = new PreviousIndexReaderUtil(listIndexIdReader, previousIndexEntryReader);
    }

    /**
     * Writes the entry, or for an item its content too.
     *
     * @throws PayloadProduceException     when writing or reading content fails
     * @throws PayloadInterruptedException when writing or reading content is interrupted
     */
    public void process(ScanEntry entry) {
        try {
            if (entry instanceof ScanItem) {
                processItem((ScanItem) entry);
            } else if (entry instanceof ScanNode) {
                ScanNode node = (ScanNode) entry;
                indexWriter.writeNode(new IndexNodeCommonEntry(node.getPath(), node.getChangeTime(),
                        node.getLastModified(), node.getLastAccessed(), node.getExtra()));
            } else if (entry instanceof ScanNodeListingStart) {
                ScanNodeListingStart start = (ScanNodeListingStart) entry;
                indexWriter.writeNodeListingStart(new IndexNodeListingStartMarkerEntry(start.getPath(), start.getExtra()));
            } else if (entry instanceof ScanNodeListingEnd) {
                indexWriter.writeNodeListingEnd();
            } else if (entry instanceof ScanNodeEnd) {
                indexWriter.writeNodeEnd();
            }
        } catch (InterruptedIOException e) {
            throw new PayloadInterruptedException(e);
        } catch (IOException e) {
            throw new PayloadProduceException(e);
        }
    }

    private void processItem(ScanItem item) {
        IndexItemCommonEntry previous = previousIndexReaderUtil.getPreviousEntry(itemCounter.get());
        if (previous != null
                && previous.getScannedSize() == item.getSize()
                && previous.getLastModified() == item.getLastModified()) {
            previous.accept(new IndexEntryNoChangeVisitor(cacheEntryManager, itemCounter, indexWriter, item, Function.identity()));
        } else {
            processRestState(item, previous);
        }
        statistics.itemProcessed();
    }

    /**
     * Items whose content the backup before lacks.
     */
    abstract void processMissingState(IndexItemCommonEntry indexItemCommonEntry, ScanItem scanItem, MissingEntry missingEntry);

    /**
     * Items that are one of several hard links to the same file.
     */
    abstract void handleHardlink(IndexItemCommonEntry indexItemEntry, ScanItem item, HardLink hardLink);

    /**
     * Stores the item's content and writes its entry as added.
     *
     * @param previous The item's entry in the backup before, null when it was not there.
     */
    protected void processRestState(ScanItem item, IndexItemCommonEntry previous) {
        writeItem(item, previous, IndexEntryState.ADDED);
    }

    /**
     * The plain engine stores the content of each hard link of a file on its own.
     *
     * @return The entry written for the item.
     */
    protected IndexItemCommonEntry processHardlink(ScanItem item, IndexItemCommonEntry previous, IndexEntryState state) {
        return writeItem(item, null, state);
    }

    private IndexItemCommonEntry writeItem(ScanItem item, IndexItemCommonEntry previous, IndexEntryState state) {
        int id = itemCounter.getAndIncrement();
        CacheEntryReader previousCache = previous == null ? null : cacheEntryManager.find(previous.getThumbprint(), previous.getId());
        try (InputStream content = mountInput.openItem(redirectionFunction.apply(item.getPath()));
             CacheEntryWriter cache = cacheWriter.createEntryWriter(id, HashType.MD5, Patcher.BLOCK_SIZE)) {
            Thumbprint thumbprint = patcher.write(id, item, content, previous, previousCache, cache);
            IndexItemCommonEntry entry = new IndexItemCommonEntry(id, item.getPath(), item.getChangeTime(),
                    item.getLastModified(), item.getLastAccessed(), item.getSize(), 0, thumbprint, ExtraMap.EMPTY)
                    .state(state);
            indexWriter.writeItem(entry);
            return entry;
        } catch (InterruptedIOException e) {
            throw new PayloadInterruptedException(e);
        } catch (IOException e) {
            throw new PayloadProduceException(e);
        }
    }
}
