// Stand-in for the backup engine: which chunks of an item changed since the backup before, as
// changed-block tracking reports them.
package com.jalvelio.backup.patching;

import com.jalvelio.scan.ScanItem;

@FunctionalInterface
public interface ItemChunkChangedSet {

    ItemChunkChangedSet ALL_ITEMS_CHANGED = chunkIndex -> true;

    /**
     * Without tracking: no item is tracked, and every chunk counts as changed.
     */
    Supplier DISABLED_SUPPLIER = new Supplier() {
        @Override
        public boolean changeTrackingEnabled(ScanItem scanItem) {
            return false;
        }

        @Override
        public ItemChunkChangedSet getChangedSet(long previousSize, ScanItem scanItem) {
            return ALL_ITEMS_CHANGED;
        }
    };

    boolean hasChanged(int chunkIndex);

    interface Supplier {

        boolean changeTrackingEnabled(ScanItem scanItem);

        ItemChunkChangedSet getChangedSet(long previousSize, ScanItem scanItem);

        @FunctionalInterface
        interface Factory {
            Supplier create(int chunkSize);
        }
    }
}
