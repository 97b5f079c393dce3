package com.jalvelio.common;

import java.util.concurrent.CancellationException;

/**
 * Tells a running task whether it has been cancelled, and by whom.
 */
public interface CancellationToken {

    /**
     * Never cancelled.
     */
    CancellationToken DISABLED = new CancellationToken() {
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public CancellationSource getSource() {
            // DISABLED is never cancelled, so check never reaches this null.
            return null;
        }
    };

    boolean isCancelled();

    /**
     * Who cancelled the task; null while it is not cancelled.
     */
    CancellationSource getSource();

    /**
     * Throws when the task has been cancelled, so a step can stop at once.
     *
     * @throws CancellationException when cancelled
     */
    default void check() {
        if (isCancelled()) {
            // getSource must not be null while the token is cancelled, else this throws a
            // NullPointerException instead. CancellationException is unchecked, so callers need no
            // throws clause.
            throw new CancellationException("cancelled by " + getSource().toValue());
        }
    }

    /**
     * A token that is cancelled from the start.
     */
    static CancellationToken cancelled(CancellationSource source) {
        // Fixed when created; the token can never become uncancelled.
        return new CancellationToken() {
            @Override
            public boolean isCancelled() {
                return true;
            }

            @Override
            public CancellationSource getSource() {
                return source;
            }
        };
    }
}
