/*
 * Checks that a command chain whose command outlasts its time limit reports exactly one
 * TimeoutException to its failure handler and never calls its success handler. The chain is built
 * on the test thread and started on the Swing event thread, and the test waits for the failure
 * before checking the list.
 */
package com.jalvelio.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The command chain of the UI's request service, built and started by a caller outside it.
 */
class AsyncRequestServiceTest {

    @Test
    void aCommandChainPastItsTimeLimitReportsTheTimeoutToItsFailureHandler() throws Exception {
        // Copy-on-write because the handlers may add to it from threads other than the test's.
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        // The command sleeps 10 s, far past the 100 ms limit; the catch restores the interrupt
        // status if the sleep is cut short, and a success is recorded as an AssertionError so it
        // would fail the checks below.
        AsyncRequestService.CommandChain.Startable chain = new AsyncRequestService().commandChain(() -> {
            try {
                Thread.sleep(10_000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }).withSuccessHandler(() -> failures.add(new AssertionError("succeeded"))).withFailureHandler(failures::add);
        // Sets the 100 ms limit and starts the chain on the Swing event thread through
        // invokeAndWait.
        SwingUtilities.invokeAndWait(chain.thatCompletesIn(Duration.ofMillis(100))::start);

        SwingTestSupport.await(() -> !failures.isEmpty(), 10);
        // An empty task on the event thread lets any work already queued there finish first, so a
        // late second handler call would be counted.
        SwingUtilities.invokeAndWait(() -> { });
        // Exactly one failure, and it is the timeout.
        assertEquals(1, failures.size());
        assertInstanceOf(TimeoutException.class, failures.get(0));
    }
}
