/*
 * Groups the three elapsed time formatters handed in at construction in final fields, so callers
 * can receive one object instead of three; only the plain formatter has a getter here.
 */
package com.jalvelio.common.format;

/**
 * Holds the elapsed time formatters, so that one bean hands all styles on.
 */
public class ElapsedTimeFormatters {

    private final ElapsedTimeFormatter elapsedTimeFormatter;
    private final CoarseElapsedTimeFormatter coarseElapsedTimeFormatter;
    private final CompactElapsedTimeFormatter compactElapsedTimeFormatter;

    public ElapsedTimeFormatters(ElapsedTimeFormatter elapsedTimeFormatter, CoarseElapsedTimeFormatter coarseElapsedTimeFormatter,
            CompactElapsedTimeFormatter compactElapsedTimeFormatter) {
        this.elapsedTimeFormatter = elapsedTimeFormatter;
        this.coarseElapsedTimeFormatter = coarseElapsedTimeFormatter;
        this.compactElapsedTimeFormatter = compactElapsedTimeFormatter;
    }

    /**
     * Returns the instance passed in, which formats 3725 seconds as "1:02:05".
     */
    public ElapsedTimeFormatter getElapsedTimeFormatter() {
        return elapsedTimeFormatter;
    }
}
