/*
 * Records which Application log entries appear between construction and a later call, then either
 * writes the kept entries to the application log or returns matching error entries as text. The
 * constructor sets the start mark on a reader it owns. capture and getErrors each move the end
 * mark, walk the reader and format each chosen record through getFormattedMessage. close releases
 * the reader's native log handle.
 */
package com.jalvelio.messages.eventlog;

import com.jalvelio.common.StringResource;
import com.jalvelio.event.win32.WindowsEventLogCapture;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.sun.jna.platform.win32.Advapi32Util;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsEventLogCaptureService implements WindowsEventLogCapture {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindowsEventLogCaptureService.class);
    private static final String PREFIX = "EVENT";

    private final StringResource stringResource;
    private final WindowsEventLogReaderService eventLogReader;

    public WindowsEventLogCaptureService(StringResource stringResource) {

        this.stringResource = stringResource;
        // The start mark is taken here, so the window begins when the service is built and records
        // logged earlier are never reported.
        eventLogReader = new WindowsEventLogReaderService();
        eventLogReader.startTrack();
    }

    @Override
    public void capture() {

        // Moves the end of the window to the newest record now; records after this number are
        // excluded.
        eventLogReader.endTrack();
        // The localized heading is written once, just before the first kept record, so nothing is
        // logged when every record is filtered out or the window is empty.
        var firstEvent = true;
        for (var eventLogRecord : eventLogReader) {

            if (filterOnSource(eventLogRecord)) {

                if (firstEvent) {
                    LOGGER.info(stringResource.getString("windows.event.logs"));
                    firstEvent = false;
                }
                LOGGER.info(PREFIX + " " + getFormattedMessage(eventLogRecord));
            }
        }

    }

    @Override
    public List<String> getErrors(String targetEventSource, int targetEventId) {
        // Unlike capture, no source filter is applied here; a record is kept only if it is an
        // Error, its source equals targetEventSource ignoring case, and its status code equals
        // targetEventId.
        eventLogReader.endTrack();

        var errors = Lists.<String>newArrayList();
        try {

            for (var eventLogRecord : eventLogReader) {

                if (eventLogRecord.getType().equals(Advapi32Util.EventLogType.Error) &&
                        targetEventSource.equalsIgnoreCase(eventLogRecord.getSource()) &&
                        targetEventId == eventLogRecord.getStatusCode()) {

                    errors.add(getFormattedMessage(eventLogRecord));
                }
            }
        }
        catch (Exception ex) {
            // A failure while reading ends the scan, but entries found before it are still
            // returned.
            LOGGER.debug("could not gather event log entries", ex);
        }

        return errors;
    }

    private boolean filterOnSource(Advapi32Util.EventLogRecord eventLogRecord) {
        var source = eventLogRecord.getSource();
        // Records with a null or empty source are dropped, as are records from the one fixed
        // source name, compared without regard to case.
        return !Strings.isNullOrEmpty(source) && !source.equalsIgnoreCase("Talrotro Pro ESE");
    }

    private String getFormattedMessage(Advapi32Util.EventLogRecord eventLogRecord) {
        var messageBuilder = new StringBuilder();
        var strings = eventLogRecord.getStrings();
        if (strings != null) {
            // Insertion strings are trimmed and joined with no separator, so the strings " disk "
            // and "full" give "diskfull".
            for (var string : strings) {
                messageBuilder.append(string.trim());
            }
        }
        else {
            messageBuilder.append("no associated message, please consult the event log viewer");
        }

        return String.format("source: %s, level: %s, message: %s",
            eventLogRecord.getSource(),
            eventLogRecord.getType(),
            messageBuilder.toString());
    }

    @Override
    public void close() {
        eventLogReader.close();
    }
}
