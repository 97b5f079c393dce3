/*
 * Copies one entry of the previous index into the new index as unchanged. Path data comes from the
 * scan entry that matched it. Each visit method casts the single scan entry given at construction
 * to the matching scan type, so the pairing of index entry kind and scan entry kind must agree.
 * Otherwise the cast fails with ClassCastException. Only items consume a new id from the shared
 * counter and carry cache data forward, through the cache entry manager. Links, nodes and markers
 * are rewritten without ids. I/O failures are wrapped, with interruption kept distinct from other
 * errors, so callers can tell a cancelled run from a failed one.
 */
package com.jalvelio.backup.payload;

import com.jalvelio.backup.PayloadInterruptedException;
import com.jalvelio.backup.PayloadProduceException;
import com.jalvelio.index.IndexEntryState;
import com.jalvelio.index.IndexEntryVisitor;
import com.jalvelio.index.IndexItemCommonEntry;
import com.jalvelio.index.IndexLinkCommonEntry;
import com.jalvelio.index.IndexNodeCommonEntry;
import com.jalvelio.index.IndexNodeEndMarkerEntry;
import com.jalvelio.index.IndexNodeListingEndMarkerEntry;
import com.jalvelio.index.IndexNodeListingStartMarkerEntry;
import com.jalvelio.indexio.IndexOutput;
import com.jalvelio.scan.ScanEntry;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.ScanNode;
import com.jalvelio.scan.ScanNodeLink;
import com.jalvelio.scan.ScanNodeListingStart;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * Writes the visited index entry to the new index as unchanged, using the path of the corresponding scan entry.
 * For items the cache entry of the previous item is copied as well.
 */
class IndexEntryNoChangeVisitor implements IndexEntryVisitor {
	/**
	 * Shared across visitors; each visited item takes the next id from it.
	 */
	private final IntCounter itemCounter;
	private final IndexOutput indexWriter;
	private final ScanEntry scanEntry;
	/**
	 * Maps the visited item to the previous entry whose id and thumbprint locate the cache entry
	 * to copy.
	 */
	private final Function<IndexItemCommonEntry, IndexItemCommonEntry> cacheEntryFunction;
	private final CacheEntryManager cacheEntryManager;

	IndexEntryNoChangeVisitor(@Nonnull CacheEntryManager cacheEntryManager,
	                          @Nonnull IntCounter itemCounter,
	                          @Nonnull IndexOutput indexWriter,
	                          @Nonnull ScanEntry scanEntry,
	                          Function<IndexItemCommonEntry, IndexItemCommonEntry> cacheEntryFunction) {
		this.cacheEntryManager = cacheEntryManager;
		this.itemCounter = itemCounter;
		this.indexWriter = indexWriter;
		this.scanEntry = scanEntry;
		this.cacheEntryFunction = cacheEntryFunction;
	}

	/**
	 * The id is taken before copying, so it is consumed even if the copy or the write fails.
	 */
	public void visit(IndexItemCommonEntry indexItem) {
		try {
			int currentId = itemCounter.getAndIncrement();
			IndexItemCommonEntry previousEntry = cacheEntryFunction.apply(indexItem);
			// Passes the previous id and new id so the cached footprints move to the new id. If no
			// cache entry exists, nothing is copied and the item is still written.
			cacheEntryManager.copy(previousEntry.getThumbprint(), previousEntry.getId(), currentId);
			ScanItem scanItem = (ScanItem) scanEntry;
			// Keeps the previous times, size, format, thumbprint and extra data, but uses the new
			// id and the scan path.
			IndexItemCommonEntry item = new IndexItemCommonEntry(
					currentId,
					scanItem.getPath(),
					indexItem.getChangeTime(),
					indexItem.getLastModified(),
					indexItem.getLastAccessed(),
					indexItem.getScannedSize(),
					indexItem.getDataFormat(),
					indexItem.getThumbprint(),
					indexItem.getExtra())
					.state(IndexEntryState.UNCHANGED);
			indexWriter.writeItem(item);
		} catch (InterruptedIOException e) {
			throw new PayloadInterruptedException(e);
		} catch (IOException e) {
			throw new PayloadProduceException(e);
		}

	}

	/**
	 * Links get no id and no cache copy; only their path comes from the scan.
	 */
	public void visit(IndexLinkCommonEntry indexLink) {

		ScanNodeLink scanLink = (ScanNodeLink) scanEntry;
		IndexLinkCommonEntry link = new IndexLinkCommonEntry(
				indexLink.getLinkType(),
				scanLink.getPath(),
				indexLink.getChangeTime(),
				indexLink.getLastModified(),
				indexLink.getLastAccessed(),
				indexLink.getExtra())
				.state(IndexEntryState.UNCHANGED);

		try {
			indexWriter.writeLink(link);
		} catch (InterruptedIOException e) {
			throw new PayloadInterruptedException(e);
		} catch (IOException e) {
			throw new PayloadProduceException(e);
		}
	}

	public void visit(IndexNodeCommonEntry indexNode) {

		// Unlike items and links, nodes take their times and extra data from the scan node rather
		// than from the index node.
		ScanNode scanNode = (ScanNode) scanEntry;
		IndexNodeCommonEntry node = new IndexNodeCommonEntry(
				scanNode.getPath(),
				scanNode.getChangeTime(),
				scanNode.getLastModified(),
				scanNode.getLastAccessed(),
				scanNode.getExtra())
				.state(IndexEntryState.UNCHANGED);

		try {
			indexWriter.writeNode(node);
		} catch (InterruptedIOException e) {
			throw new PayloadInterruptedException(e);
		} catch (IOException e) {
			throw new PayloadProduceException(e);
		}
	}

	@Override
	public void visit(IndexNodeListingStartMarkerEntry entry) {
		try {
			// The marker is rebuilt from the scan entry's path and extra data; the visited
			// marker's own fields are not used.
			ScanNodeListingStart scanListingStart = (ScanNodeListingStart) scanEntry;
			indexWriter.writeNodeListingStart(new IndexNodeListingStartMarkerEntry(scanListingStart.getPath(), scanListingStart.getExtra()));

		} catch (InterruptedIOException e) {
			throw new PayloadInterruptedException(e);
		} catch (IOException e) {
			throw new PayloadProduceException(e);
		}
	}

	@Override
	public void visit(IndexNodeListingEndMarkerEntry entry) {
		try {
			// End markers carry no data, so only the marker itself is written.
			indexWriter.writeNodeListingEnd();

		} catch (InterruptedIOException e) {
			throw new PayloadInterruptedException(e);
		} catch (IOException e) {
			throw new PayloadProduceException(e);
		}
	}

	@Override
	public void visit(IndexNodeEndMarkerEntry entry) {
		try {
			indexWriter.writeNodeEnd();

		} catch (InterruptedIOException e) {
			throw new PayloadInterruptedException(e);
		} catch (IOException e) {
			throw new PayloadProduceException(e);
		}
	}
}
