/*
 * Creates an event log writer for the Application log, sends one ERROR task message through the
 * messenger service, and reads back the newest record and the registry entries for the event
 * source. create registers the source under SOURCE_KEY, with the message file placed in the
 * program directory.
 */
package com.jalvelio.messages.eventlog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.event.win32.Win32EventLog;
import com.jalvelio.messages.TaskEventId;
import com.jalvelio.messages.TaskLevelId;
import com.jalvelio.registry.win32.WindowsRegistryRoot;
import com.jalvelio.registry.win32.WindowsRegistryService;
import com.sun.jna.platform.win32.WinNT;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A task message reported to the Windows event log, on the stand-in event log and registry.
 */
class WindowsEventLogWriterServiceTest {

    /**
     * The source key under the Application log, named for the event source passed to create.
     */
    private static final String SOURCE_KEY = "SYSTEM\\CurrentControlSet\\Services\\EventLog\\Application\\Talrotro Pro ESE";

    @Test
    void taskMessageGoesToTheApplicationLog(@TempDir Path programDir) throws Exception {
        WindowsRegistryService registry = new WindowsRegistryService();
        WindowsEventLogWriterService writer = WindowsEventLogWriterService.create(registry, "Application",
            "Talrotro Pro ESE", Win32EventLog.advapi32(), Win32EventLog.kernel32(), programDir);
        // Counted before sending, so the new record's number must be exactly one more.
        int before = Win32EventLog.read("Application").size();

        // Two arguments follow the key "task.0.failed.1".
        new WindowsEventLogMessengerService(writer).setMessage(TaskLevelId.ERROR, TaskEventId.EVENT_BACKUP_FAILED,
            "task.0.failed.1", "Backup", "disk full");

        List<Win32EventLog.Record> log = Win32EventLog.read("Application");
        Win32EventLog.Record record = log.get(log.size() - 1);
        assertEquals(before + 1, record.recordNumber);
        assertEquals("Talrotro Pro ESE", record.source);
        // An ERROR level is written as the Windows error event type.
        assertEquals(WinNT.EVENTLOG_ERROR_TYPE, record.eventType);
        assertEquals(0x1007, record.eventId);
        assertEquals(1, record.category);
        assertEquals(programDir.resolve("messages.dll").toString(),
            registry.getStringValue(WindowsRegistryRoot.HKLM, SOURCE_KEY, "EventMessageFile"));
        assertEquals(7, registry.getIntValue(WindowsRegistryRoot.HKLM, SOURCE_KEY, "TypesSupported"));
    }
}
