package com.jalvelio.common.time;

/**
 * The wall clock, as an object so that callers can be handed another one.
 */
public class TimeService {

    public long getCurrentTimeInMillis() {
        // Wall clock time can jump when the system clock is set, so it does not measure durations.
        return System.currentTimeMillis();
    }
}
