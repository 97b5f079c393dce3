// Stand-in for the backup engine: whether an index entry's content was stored by its own backup
// (ADDED) or is carried forward from the backup before (UNCHANGED).
package com.jalvelio.index;

public enum IndexEntryState {
    ADDED,
    UNCHANGED
}
