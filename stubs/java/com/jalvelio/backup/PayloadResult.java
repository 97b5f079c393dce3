// Stand-in for the backup engine: the outcome of producing one item's payload.
package com.jalvelio.backup;

public interface PayloadResult {

    /**
     * Receives the outcome of each item, for example to log it.
     */
    interface Visitor {
    }
}
