package com.jalvelio.common.dump;

/**
 * Entry or line in the data dump. Can be either an individual file, or a directory.
 */
public interface DumpEntry {

    /**
     * Double dispatch: each entry calls the visit overload for its own type.
     */
    void accept(DumpEntryVisitor visitor);

}
