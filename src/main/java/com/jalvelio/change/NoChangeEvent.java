/*
 * Pairs an index entry with a scan entry as a ChangeEvent, holds both fixed after construction,
 * and hands itself to a ChangeEventVisitor through accept.
 */
package com.jalvelio.change;

import com.jalvelio.index.IndexEntry;
import com.jalvelio.scan.ScanEntry;
import com.google.common.base.Preconditions;

public class NoChangeEvent implements ChangeEvent {

    private final IndexEntry indexEntry;
    private final ScanEntry scanEntry;

    public NoChangeEvent(
            final IndexEntry indexEntry,
            final ScanEntry scanEntry) {

        // A null entry fails here with a NullPointerException naming the argument, so the getters,
        // equality and toString never see null.
        Preconditions.checkNotNull(indexEntry, "indexEntry");
        Preconditions.checkNotNull(scanEntry, "scanEntry");

        this.indexEntry = indexEntry;
        this.scanEntry = scanEntry;

    }

    public IndexEntry getIndexEntry() {
        return this.indexEntry;
    }

    public ScanEntry getScanEntry() {
        return this.scanEntry;
    }

    @Override
    public void accept(ChangeEventVisitor visitor) {
        // Passing this with its static type NoChangeEvent lets overload resolution pick the
        // visitor method declared for that type.
        visitor.visit(this);
    }

    // Equality and hash code depend on the scanned entry only.
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // NoChangeEvent.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final NoChangeEvent that = (NoChangeEvent) o;

        return this.scanEntry.equals(that.scanEntry);

    }

    @Override
    public int hashCode() {
        return this.scanEntry.hashCode();
    }

    @Override
    public String toString() {
        // Only the two paths are printed, not the full entries.
        return "NoChangeEvent{" +
                "indexEntry=" + this.indexEntry.getPath() +
                ", scanEntry=" + this.scanEntry.getPath() +
                '}';
    }

}
