/*
 * Runs work off the Swing event thread with SwingWorker and passes either the result or the cause
 * of a failure to callbacks. Those callbacks run in done(), which Swing calls on the event
 * dispatch thread. doRequestForObject builds and executes every worker used here, and both
 * doCommand variants adapt a Runnable to it. CommandChain runs queued runnables in order on one
 * worker and can race a one-shot Swing timer that cancels the worker and reports a
 * TimeoutException.
 */
package com.jalvelio.ui;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncRequestService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncRequestService.class);

    /**
     * Exceptions thrown by the supplier reach get() wrapped in ExecutionException, so the failure
     * handler receives the unwrapped cause; a cancelled worker calls neither handler.
     */
    private static <T> SwingWorker<T, Object> createSwingWorker(Supplier<T> query, Consumer<T> successHandler, Consumer<Throwable> failureHandler) {
        return new SwingWorker<>() {
            @Override
            protected T doInBackground() {
                return query.get();
            }

            @Override
            protected void done() {
                try {
                    successHandler.accept(get());
                } catch (CancellationException e) {
                    // Cancelled: whoever cancelled reports it.
                } catch (InterruptedException e) {
                    LOGGER.info("Asynchronous request was interrupted");
                } catch (ExecutionException e) {
                    failureHandler.accept(e.getCause());
                }
            }
        };
    }

    public <T> void doRequestForObject(Supplier<T> query, Consumer<T> successHandler, Consumer<Throwable> failureHandler) {
        createSwingWorker(query, successHandler, failureHandler).execute();
    }

    /**
     * A command that returns normally yields true; one that throws is logged at error level and
     * yields false, so this caller never sees the cause.
     */
    public void doCommand(Runnable command, Consumer<Boolean> successHandler) {
        doRequestForObject(() -> {
            command.run();
            return true;
        }, successHandler, e -> {
            LOGGER.error("Asynchronous request failed", e);
            successHandler.accept(false);
        });
    }

    /**
     * The constant true is discarded so the success callback takes no argument, while the failure
     * handler still receives the thrown cause.
     */
    public void doCommand(Runnable command, Runnable successHandler, Consumer<Throwable> failureHandler) {
        doRequestForObject(() -> {
            command.run();
            return true;
        }, success -> successHandler.run(), failureHandler);
    }

    public static class CommandChain {

        /**
         * A private LinkedList copy of the builder's list, drained with remove() on the worker
         * thread, so each runnable runs at most once per chain.
         */
        private final Queue<Runnable> sequence;
        private final Runnable successHandler;
        private final Consumer<Throwable> failureHandler;
        private final SwingWorker<Boolean, Object> swingWorker;

        private Timer durationTimer;

        private CommandChain(Builder builder) {
            this.sequence = new LinkedList<>(builder.runnables);
            this.successHandler = builder.successHandler;
            this.failureHandler = builder.failureHandler;
            // A SwingWorker executes only once, and Builder.start() builds a new CommandChain on
            // every call, so each start gets a fresh worker.
            this.swingWorker = createSwingWorker(this::run, this::handleSuccess, this::handleFailure);
            this.setTimeConstraint(builder.duration);
        }

        private void setTimeConstraint(@Nullable Duration duration) {
            if (duration != null) {
                // Math.toIntExact throws ArithmeticException for durations above Integer.MAX_VALUE
                // milliseconds, about 24.8 days; with a null duration no timer exists and the
                // chain has no deadline.
                durationTimer = new Timer(Math.toIntExact(duration.toMillis()), e -> handleDurationTimerTimeout());
                durationTimer.setRepeats(false);
            }
        }

        private void handleDurationTimerTimeout() {
            // cancel(true) also interrupts the worker thread; when it succeeds, done() catches a
            // CancellationException and stays silent, so the timeout is reported here. If the
            // chain already finished, cancel returns false, isDone() is true, and nothing is
            // reported.
            boolean cancelledByCall = swingWorker.cancel(true);
            boolean hasTimeoutError = cancelledByCall || !swingWorker.isDone();
            if (hasTimeoutError) {
                handleFailure(new TimeoutException());
            }
        }

        private boolean run() {
            // Cancellation is checked only between runnables, so a step that ignores interruption
            // runs to its end first; returning false after a cancel makes handleSuccess skip the
            // success handler.
            while (!swingWorker.isCancelled() && !sequence.isEmpty()) {
                sequence.remove().run();
            }
            return !swingWorker.isCancelled();
        }

        private void handleFailure(Throwable throwable) {
            stopDurationTimer();
            failureHandler.accept(throwable);
        }

        private void handleSuccess(boolean successImplyingNoCancellation) {
            if (successImplyingNoCancellation) {
                stopDurationTimer();
                successHandler.run();
            }
        }

        /**
         * The timer starts before execute(), so the deadline covers the whole run.
         */
        private void start() {
            startDurationTimer();
            swingWorker.execute();
        }

        private void stopDurationTimer() {
            if (durationTimer != null) {
                durationTimer.stop();
            }
        }

        private void startDurationTimer() {
            if (durationTimer != null) {
                durationTimer.start();
            }
        }

        /**
         * The step interfaces fix the call order: withSuccessHandler, then withFailureHandler,
         * then optionally thatCompletesIn, then start.
         */
        public interface AddSuccessStep {

            AddFailureStep withSuccessHandler(Runnable successHandler);
        }

        public interface AddFailureStep {

            Startable withFailureHandler(Consumer<Throwable> failureHandler);
        }

        public interface Startable {

            void start();

            Startable thatCompletesIn(Duration duration);
        }

        private static class Builder implements AddSuccessStep, AddFailureStep, Startable {

            private final List<Runnable> runnables;
            private Runnable successHandler;
            private Consumer<Throwable> failureHandler;
            private Duration duration;

            private Builder(Runnable[] runnables) {
                // Arrays.asList is backed by the varargs array; the chain copies it into its own
                // queue, so draining leaves this list intact and a second start() runs every step
                // again.
                this.runnables = Arrays.asList(runnables);
            }

            @Override
            public final Startable thatCompletesIn(Duration duration) {
                this.duration = duration;
                return this;
            }

            @Override
            public final void start() {
                new CommandChain(this).start();
            }

            @Override
            public final Startable withFailureHandler(Consumer<Throwable> failureHandler) {
                this.failureHandler = failureHandler;
                return this;
            }

            @Override
            public final AddFailureStep withSuccessHandler(Runnable successHandler) {
                this.successHandler = successHandler;
                return this;
            }
        }
    }

    /**
     * For example, commandChain(a,
     * b).withSuccessHandler(s).withFailureHandler(f).thatCompletesIn(Duration.ofSeconds(10)).start()
     * runs a then b and calls s, or calls f with a TimeoutException if ten seconds pass first.
     */
    public CommandChain.AddSuccessStep commandChain(Runnable... runnables) {
        return new CommandChain.Builder(runnables);
    }
}
