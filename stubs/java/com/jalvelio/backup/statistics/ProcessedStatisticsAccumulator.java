// Stand-in for the backup engine: counts the items a backup run has processed.
package com.jalvelio.backup.statistics;

import java.util.concurrent.atomic.AtomicLong;

public class ProcessedStatisticsAccumulator {

    private final AtomicLong items = new AtomicLong();

    public void itemProcessed() {
        items.incrementAndGet();
    }

    public long getItems() {
        return items.get();
    }
}
