/*
 * Rate-limits the reporting of repeated failures. handleOrSuppress passes an exception to the
 * caller's handler only when its chain of exception classes differs from the last reported one, or
 * when the suppression window has passed; it counts the suppressed repeats in between. reset
 * clears that state, so the next exception is reported at once. chainMessage joins the messages of
 * a cause chain with ": ".
 */
package com.jalvelio.network;

import java.util.function.BiConsumer;

class ExceptionSuppressor {
    private final long suppressionTimeMs;
    private long lastExceptionTimestampMs;
    private Throwable lastException;
    private int exceptionRepeats;

    ExceptionSuppressor(long suppressionTimeMs) {
        this.suppressionTimeMs = suppressionTimeMs;
    }

    void reset() {
        lastExceptionTimestampMs = 0L;
        lastException = null;
        exceptionRepeats = 0;
    }


    void handleOrSuppress(Throwable ex, BiConsumer<Throwable, Integer> handler) {
        long now = System.currentTimeMillis();

        // Example with a 5000 ms window: a first report at 0 calls handler(ex, 1). Equal chains at
        // 1000 and 2000 raise the count to 2. One at 6000 calls handler(ex, 3) and restarts the
        // window. Only classes are compared, so different messages still count as repeats.
        if ((lastException != null && !chainEquals(ex, lastException)) ||
                now - lastExceptionTimestampMs > suppressionTimeMs) {
            handler.accept(ex, exceptionRepeats + 1);

            lastException = ex;
            lastExceptionTimestampMs = now;
            exceptionRepeats = 0;
        } else {
            exceptionRepeats++;
        }
    }

    private static boolean chainEquals(Throwable t1, Throwable t2) {
        if ((t1 == null && t2 == null)) {
            return true;
        } else if (t1 == null || t2 == null) {
                return false;
        }

        if(!t1.getClass().equals(t2.getClass())) {
            return false;
        }

        return chainEquals(t1.getCause(), t2.getCause());
    }

    static String chainMessage(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        while (ex != null) {
            sb.append(ex.getMessage());
            ex = ex.getCause();
            if (ex != null) {
                sb.append(": ");
            }
        }
        return sb.toString();
    }


}
