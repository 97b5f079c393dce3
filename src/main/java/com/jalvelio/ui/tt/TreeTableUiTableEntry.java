package com.jalvelio.ui.tt;

import java.util.OptionalInt;

/**
 * A row of the table.
 */
public interface TreeTableUiTableEntry<E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>>
        extends TreeTableUiEntry<E, T, B> {

    enum TableEntryType {
        NODE
    }

    /**
     * The service's id of the entry, where it has one.
     */
    OptionalInt getId();

    boolean isDeleted();

    /**
     * Always NODE while the enum has that single value.
     */
    TableEntryType getTableEntryType();
}
