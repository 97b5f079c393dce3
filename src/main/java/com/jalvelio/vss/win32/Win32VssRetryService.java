/*
 * Retries a VSS operation that fails with VssRetryException until a time budget is spent, waiting
 * a fixed interval between attempts. The service holds the clock and sleep helpers, and
 * createRetryScope binds a timeout, a countdown callback and a cancellation token into a
 * RetryScope. RetryScope is an inner class, so it reads the service's helpers, and its run method
 * performs the attempt loop. Any exception other than VssRetryException leaves run at once,
 * without a retry.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.thread.ThreadControl;
import com.jalvelio.common.time.TimeService;
import com.jalvelio.vsstypes.VssRetryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Win32VssRetryService {

    private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssRetryService.class);

    /**
     * Poll step while waiting between attempts: 60000 / 200 gives about 300 sleeps, callbacks and
     * cancellation checks per interval.
     */
    static final int SLEEP_TIME_IN_MILLIS = 200;
    static final int RETRY_INTERVAL_TIME_IN_MILLIS = 60 * 1000;

    private final ThreadControl threadControl;
    private final TimeService timeService;

    interface VssRetryOperation<T> {

        T attempt();

    }

    interface VssRetryCountdownCallback {

        void nextAttemptAt(long timestamp);

    }

    public class RetryScope<T> {

        private final int timeout;
        private final VssRetryCountdownCallback retryCountdownCallback;
        private final CancellationToken cancellationToken;

        RetryScope(int timeout, VssRetryCountdownCallback retryCountdownCallback, CancellationToken cancellationToken) {
            this.timeout = timeout;
            this.retryCountdownCallback = retryCountdownCallback;
            this.cancellationToken = cancellationToken;
        }

        /**
         * The timeout is measured from the first attempt and is checked only after a failure, so a
         * later attempt can start past it. With timeout 150000, failures at 0, 60000 and 120000 ms
         * each lead to a wait, because 0 + 150000 is still above now. A failure at 180000 is
         * rethrown.
         */
        public T run(VssRetryOperation<T> operation) {
            final long start = timeService.getCurrentTimeInMillis();

            while (true) {
                try {
                    return operation.attempt();
                }
                catch (final VssRetryException ex) {
                    final long now = timeService.getCurrentTimeInMillis();

                    if (start + timeout <= now) {
                        // the last retry attempt is failed
                        throw ex;
                    }

                    final long nextTry = now + RETRY_INTERVAL_TIME_IN_MILLIS;
                    while (timeService.getCurrentTimeInMillis() < nextTry) {
                        // Reports the same target time on every poll, so a listener can show a
                        // countdown that refreshes about every 200 ms.
                        retryCountdownCallback.nextAttemptAt(nextTry);

                        try {
                            threadControl.sleep(SLEEP_TIME_IN_MILLIS);
                            cancellationToken.check();
                        }
                        catch (final InterruptedException e) {
                            LOGGER.debug("Thread Interrupted", e);
                            // An interrupt ends retrying by rethrowing the last VssRetryException
                            // rather than the InterruptedException, with the interrupt flag set
                            // again for the caller.
                            Thread.currentThread().interrupt();
                            throw ex;
                        }
                    }
                }
            }
        }

    }

    Win32VssRetryService(ThreadControl threadControl, TimeService timeService) {
        this.threadControl = threadControl;
        this.timeService = timeService;
    }

    <T> RetryScope<T> createRetryScope(
        int timeout, VssRetryCountdownCallback retryCountdownCallback, CancellationToken cancellationToken
    ) {
        return new RetryScope<>(timeout, retryCountdownCallback, cancellationToken);
    }

}
