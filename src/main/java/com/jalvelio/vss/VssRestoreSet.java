package com.jalvelio.vss;

import com.jalvelio.common.CancellationSource;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.vsstypes.VssFileRestoreStatus;

/**
 * The writer components of one restore. start runs before the files are put back, done after
 * them; abort ends a restore that did not finish.
 */
public interface VssRestoreSet {

    Iterable<VssWriterComponentId> getExplicitlyIncludedComponents();

    /**
     * Records, for each component, how putting back its files went, before done is called.
     */
    void setFileRestoreStatus(VssWriterComponentId componentId, VssFileRestoreStatus status);

    void start(CancellationToken cancellationToken);

    void done(CancellationToken cancellationToken);

    /**
     * Takes a cancellation source rather than a token.
     */
    void abort(CancellationSource cancellationSource);
}
