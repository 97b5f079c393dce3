package com.jalvelio.event.win32;

import java.util.List;

/**
 * Collects the Windows event log entries written while a task runs.
 */
public interface WindowsEventLogCapture extends AutoCloseable {

    /**
     * Logs the entries written so far.
     */
    void capture();

    /**
     * The formatted error entries of the source with the event id, written so far.
     */
    List<String> getErrors(String targetEventSource, int targetEventId);

    /**
     * Redeclared without a throws clause, so callers can close it without handling a checked
     * exception.
     */
    @Override
    void close();
}
