// Stand-in for the backup engine: how an item's content is stored.
package com.jalvelio.backup.patching;

public enum PatchMode {
    /**
     * Whole, as a new item.
     */
    ADDED_NEW,
    /**
     * Whole again, though the backup before holds an earlier version.
     */
    RE_ADDED,
    /**
     * Only the blocks that differ from the earlier version.
     */
    PATCH
}
