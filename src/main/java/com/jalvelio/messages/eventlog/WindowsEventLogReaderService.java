/*
 * Reads the local Application event log between two record-number marks through direct Advapi32
 * calls. startTrack and endTrack each take the newest record number by opening a short-lived
 * backwards sequential reader. iterator then opens a forward seeking reader at the start mark and
 * wraps it so that only records after the start mark and up to the end mark are returned. The
 * nested iterator fills a native buffer with ReadEventLog, walks the records in it by their
 * lengths and refills when the buffer is used up. Both marks must be set before iterating, and
 * close releases the handle.
 */
package com.jalvelio.messages.eventlog;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Advapi32Util.EventLogRecord;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.W32Errors;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;

import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Iterates the Application log records numbered after the start mark up to and including the end
 * mark.
 */
public class WindowsEventLogReaderService implements Iterable<EventLogRecord>, AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindowsEventLogReaderService.class);
    private static final String LOG_SOURCE_NAME = "Application";
    /**
     * -1 means the mark was never taken or the newest record could not be read; iterator returns
     * no records while either mark is -1.
     */
    private int startEventLogRecordId = -1;
    private int endEventLogRecordId = -1;

    /**
     * Set by the first iterator call and cleared by close; while it is set, further iterator calls
     * get an empty iterator.
     */
    private EventLogIterator eventLogIterator;

    void startTrack() {
        startEventLogRecordId = getCurrentEventLogRecord();
        LOGGER.debug("starting track with event ID '{}'", startEventLogRecordId);
    }

    void endTrack() {
        endEventLogRecordId = getCurrentEventLogRecord();
        LOGGER.debug("ending track with event ID '{}'", endEventLogRecordId);
    }

    @Override
    public Iterator<EventLogRecord> iterator() {

        if (eventLogIterator == null &&
            startEventLogRecordId != -1 &&
            endEventLogRecordId != -1) {

            // The logged count is the difference of the marks, for example 105 - 100 = 5.
            LOGGER.debug("received '{}' log events", endEventLogRecordId - startEventLogRecordId);
            eventLogIterator = new EventLogIterator(LOG_SOURCE_NAME,
                WinNT.EVENTLOG_SEEK_READ | WinNT.EVENTLOG_FORWARDS_READ, startEventLogRecordId);

            // yields the records after the start of the track up to its end
            return new Iterator<EventLogRecord>() {

                private EventLogRecord nextRecord;
                // Starting at the start mark makes that record itself be skipped: with marks 100
                // and 105 the seek returns 100, which is passed over, then 101 through 105 are
                // yielded, and once lastRecordNumber reaches 105 hasNext returns false without
                // reading further.
                private int lastRecordNumber = startEventLogRecordId;

                @Override
                public boolean hasNext() {

                    // A record fetched by an earlier hasNext and not yet taken by next is held
                    // here, so repeated hasNext calls do not lose records.
                    if (nextRecord != null) return true;

                    if (lastRecordNumber < endEventLogRecordId && eventLogIterator.hasNext()) {

                        var eventLogRecord = eventLogIterator.next();
                        // The start mark was logged before the track began, and the first seek
                        // starts at it, so records up to the last one handed out are passed over.
                        // Reading stops above the end mark, so anything logged after endTrack is
                        // left out.
                        if (eventLogRecord.getRecordNumber() <= lastRecordNumber) {
                            return hasNext();
                        }
                        if (eventLogRecord.getRecordNumber() > endEventLogRecordId) {
                            return false;
                        }

                        lastRecordNumber = eventLogRecord.getRecordNumber();
                        nextRecord = eventLogRecord;
                        return true;
                    }

                    return false;
                }

                @Override
                public EventLogRecord next() {

                    // next depends on hasNext to fetch the record; calling it past the end throws
                    // IllegalStateException.
                    if (hasNext()) {
                        var currentRecord = nextRecord;
                        nextRecord = null;
                        return currentRecord;
                    }

                    throw new IllegalStateException();
                }
            };
        }

        LOGGER.debug("event log reader not initialised");
        return Collections.emptyIterator();
    }

    @Override
    public void close() {
        // Clearing the field lets a later iterator call open a new handle and read the window
        // again.
        if (eventLogIterator != null) {
            eventLogIterator.close();
            eventLogIterator = null;
        }
    }

    private int getCurrentEventLogRecord() {
        // A sequential backwards read returns the newest record first, so its number marks the
        // current end of the log.
        try (var eventLogIterator = new EventLogIterator(LOG_SOURCE_NAME,
                WinNT.EVENTLOG_SEQUENTIAL_READ | WinNT.EVENTLOG_BACKWARDS_READ, 0)) {

            if (eventLogIterator.hasNext()) {

                return eventLogIterator.next().getRecordNumber();
            }
        }
        catch (Exception ex) {
            LOGGER.error("could not get current event log record", ex);
        }

        // -1 is returned for an empty log, or when opening or reading the log fails.
        return -1;
    }

    private static class EventLogIterator implements Iterator<EventLogRecord>, AutoCloseable {
        /**
         * The ReadEventLog flags, reused on every refill of the buffer.
         */
        private final int readFlags;
        /**
         * Handle to Event Log.
         */
        private WinNT.HANDLE _h;
        /**
         * The record number to seek to; after each next it holds the number of the record after
         * the one just returned.
         */
        private int recordOffset;
        /**
         * Data buffer for records from ReadEventLog().
         */
        private Data data = new Data(new Memory(1024 * 64), 0);
        /**
         * Current record within the data buffer.
         */
        private Pointer _pevlr = null;
        /**
         * Set once the log reports end of file or the handle is closed; after that read does
         * nothing and hasNext returns false.
         */
        private boolean _done = false;

        EventLogIterator(String sourceName, int readFlags, int recordOffset) {
            this(null, sourceName, readFlags, recordOffset);
        }

        private EventLogIterator(String serverName, String sourceName, int readFlags, int recordOffset) {

            this.readFlags = readFlags;
            this.recordOffset = recordOffset;
            // A null server name opens the log on the local machine.
            _h = Advapi32.INSTANCE.OpenEventLog(serverName, sourceName);

            if (_h == null) {
                throw new Win32Exception(Kernel32.INSTANCE.GetLastError());
            }
        }

        @Override
        public boolean hasNext() {
            read();
            return !_done;
        }

        @Override
        public EventLogRecord next() {
            read();
            // The record is read at _pevlr, then the bytes left in the buffer drop by its length
            // and the pointer moves past it, so the next record starts right after; recordOffset
            // is kept for the seek when the buffer runs out.
            EventLogRecord record = new EventLogRecord(_pevlr);
            data.setBytesRemaining(data.getBytesRemaining() - record.getLength());
            recordOffset = record.getRecordNumber() + 1;
            _pevlr = _pevlr.share(record.getLength());
            return record;
        }

        private void read() {
            // Data starts with 0 bytes remaining, so the first hasNext or next triggers a
            // ReadEventLog call; later calls fetch again only after every record in the buffer has
            // been consumed.
            if (!_done && data.getBytesRemaining() <= 0) {
                // On end of file nothing is replaced, and _done, set by close, makes hasNext
                // return false.
                readEventLogData(data, readFlags, recordOffset).ifPresent(data -> {
                    _pevlr = data.getMemory();
                    this.data = data;
                });
            }
        }

        private Optional<Data> readEventLogData(Data data, int dwReadFlags, int recordOffset) {

            IntByReference pnBytesRead = new IntByReference();
            IntByReference pnMinNumberOfBytesNeeded = new IntByReference();

            // ReadEventLog fills the buffer with as many whole records as fit and reports the byte
            // count in pnBytesRead.
            if (!Advapi32.INSTANCE.ReadEventLog(
                _h, // hEventLog
                dwReadFlags, // dwReadFlags
                recordOffset, // dwRecordOffset
                data.getMemory(), // lpBuffer
                (int) data.getMemory().size(), // nNumberOfBytesToRead
                pnBytesRead, // pnBytesRead
                pnMinNumberOfBytesNeeded // pnMinNumberOfBytesNeeded
            )) {

                int rc = Kernel32.INSTANCE.GetLastError();
                if (rc == W32Errors.ERROR_INSUFFICIENT_BUFFER) {

                    // When one record is larger than the buffer, a buffer of exactly the reported
                    // minimum size is made and the read retried; read then keeps it as the buffer
                    // for later refills.
                    data = new Data(new Memory(pnMinNumberOfBytesNeeded.getValue()), 0);
                    if (!Advapi32.INSTANCE.ReadEventLog(
                        _h, // hEventLog
                        dwReadFlags, // dwReadFlags
                        recordOffset, // dwRecordOffset
                        data.getMemory(), // lpBuffer
                        (int) data.getMemory().size(), // nNumberOfBytesToRead
                        pnBytesRead, // pnBytesRead
                        pnMinNumberOfBytesNeeded // pnMinNumberOfBytesNeeded
                    )) {
                        throw new Win32Exception(Kernel32.INSTANCE.GetLastError());
                    }
                }
                else if (rc == W32Errors.ERROR_HANDLE_EOF) {
                    // End of file closes the handle, which also marks the iterator done.
                    close();
                    return Optional.empty();
                }
                else {
                    // Other errors close the handle before throwing, so the handle is not left
                    // open.
                    close();
                    throw new Win32Exception(rc);
                }
            }

            // The filled byte count becomes the amount that next subtracts record lengths from.
            data.setBytesRemaining(pnBytesRead.getValue());
            return Optional.of(data);
        }

        private static class Data {
            private final Memory memory;
            private int bytesRemaining;

            Data(Memory memory, int bytesRemaining) {
                this.memory = memory;
                this.bytesRemaining = bytesRemaining;
            }

            Memory getMemory() {
                return memory;
            }

            int getBytesRemaining() {
                return bytesRemaining;
            }

            void setBytesRemaining(int bytesRemaining) {
                this.bytesRemaining = bytesRemaining;
            }
        }

        @Override
        public void close() {
            // _done is set even when the handle is already null, so a second close does nothing
            // more and CloseEventLog runs once.
            _done = true;
            if (_h != null) {
                if (!Advapi32.INSTANCE.CloseEventLog(_h)) {
                    throw new Win32Exception(Kernel32.INSTANCE.GetLastError());
                }
                _h = null;
            }
        }
    }
}
