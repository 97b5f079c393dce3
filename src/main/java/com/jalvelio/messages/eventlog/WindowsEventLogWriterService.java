/*
 * Writes task events to the Windows event log under a provider whose registry entries are written
 * at the time of each write. create points both the event and category message files at
 * messages.dll in the library folder. logEvent writes the provider's registry entries, opens an
 * event source handle, reports the event with its category and id and no insertion strings, and
 * then releases the handle it opened. Failures of the native calls are logged, not thrown.
 */
package com.jalvelio.messages.eventlog;

import com.jalvelio.messages.TaskCategoryId;
import com.jalvelio.messages.TaskEventId;
import com.jalvelio.messages.TaskLevelId;
import com.jalvelio.registry.win32.WindowsRegistryRoot;
import com.jalvelio.registry.win32.WindowsRegistryService;
import com.google.common.xml.XmlEscapers;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsEventLogWriterService
{

    private static final Logger LOGGER = LoggerFactory.getLogger(WindowsEventLogWriterService.class);
    private final WindowsRegistryService registryService;
    private final String applicationName;
    private final String providerName;
    private final int categoryCount;
    private final String categoryMessageFile;
    private final String eventMessageFile;
    private final Advapi32 advapi32;
    private final Kernel32 kernel32;

    public static WindowsEventLogWriterService create(WindowsRegistryService registryService, String applicationName, String providerName, Advapi32 advapi32, Kernel32 kernel32, Path libDir) {

        var messagesFile = libDir.resolve("messages.dll").toString();
        // The application name is escaped as XML content before it becomes part of the registry
        // key path, so a character such as & becomes &amp;.
        var xmlContentEscaper = XmlEscapers.xmlContentEscaper();

        // The CategoryCount written to the registry is the number of TaskCategoryId constants.
        return new WindowsEventLogWriterService(
            registryService,
            xmlContentEscaper.escape(applicationName),
            providerName,
            TaskCategoryId.values().length,
            messagesFile,
            messagesFile,
            advapi32,
            kernel32
        );
    }

    WindowsEventLogWriterService(
        WindowsRegistryService registryService, String applicationName, String providerName, int categoryCount, String categoryMessageFile, String eventMessageFile,
        Advapi32 advapi32,
        Kernel32 kernel32) {
        this.registryService = registryService;
        this.applicationName = applicationName;
        this.providerName = providerName;
        this.categoryCount = categoryCount;
        this.categoryMessageFile = categoryMessageFile;
        this.eventMessageFile = eventMessageFile;
        this.advapi32 = advapi32;
        this.kernel32 = kernel32;
    }

    public void logEvent(TaskLevelId level, TaskEventId eventId) {

        // The registry entries are rewritten on every call, before the source is registered, so
        // the message file paths are in place when the event is reported.
        defineEventSource();
        var evLogHandle = registerEventSource();
        // If registration fails the event is dropped; registerEventSource has already logged the
        // error.
        if (evLogHandle == null) {
            return;
        }

        try {

            var eventType = mapToEventType(level);
            // The event carries no user SID, no insertion strings and no raw data; the event
            // viewer builds its text from the message file by the event id, and the category id
            // selects the category text.
            var eventSuccess = advapi32.ReportEvent(
                evLogHandle,
                eventType,
                eventId.getCategory().getId(),
                eventId.getId(),
                null,
                0,
                0,
                null,
                null);

            if (!eventSuccess) {
                var error = kernel32.GetLastError();
                LOGGER.error("Could not report event '{}' (0x{})", eventId, Integer.toHexString(error));
            }
        }
        finally {
            close(evLogHandle);
        }
    }

    private int mapToEventType(TaskLevelId level) {

        switch (level) {
            case ERROR: return WinNT.EVENTLOG_ERROR_TYPE;
            case INFO: return WinNT.EVENTLOG_INFORMATION_TYPE;
            case WARNING: return WinNT.EVENTLOG_WARNING_TYPE;
            default:
                // Any other level maps to 0, which is none of the three types listed in
                // TypesSupported.
                return 0;
        }

    }

    private void defineEventSource() {

        // The provider's values are written at the application key path joined with providerName.
        var applicationKeyPath = "SYSTEM\\CurrentControlSet\\Services\\EventLog\\" + applicationName;
        var root = WindowsRegistryRoot.HKLM;
        registryService.createKey(root, applicationKeyPath, providerName);

        var providerKeyPath = applicationKeyPath + "\\" + providerName;
        // The three flags are 1, 2 and 4, so TypesSupported is 7.
        var typesSupported =
            WinNT.EVENTLOG_ERROR_TYPE |
            WinNT.EVENTLOG_WARNING_TYPE |
            WinNT.EVENTLOG_INFORMATION_TYPE;

        registryService.setIntValue(root, providerKeyPath, "TypesSupported", typesSupported);
        registryService.setIntValue(root, providerKeyPath, "CategoryCount", categoryCount);
        registryService.setStringValue(root, providerKeyPath, "EventMessageFile", eventMessageFile);
        registryService.setStringValue(root, providerKeyPath, "CategoryMessageFile", categoryMessageFile);
    }

    private WinNT.HANDLE registerEventSource() {

        // A null server name registers on the local machine, using the same provider name as the
        // registry subkey written in defineEventSource.
        var h = advapi32.RegisterEventSource(null, providerName);
        if (h == null) {
            var error = kernel32.GetLastError();
            LOGGER.error("Could not register event source '{}' (0x{})", providerName, Integer.toHexString(error));
        }
        return h;
    }

    private void close(WinNT.HANDLE handle) {

        // A null handle is skipped.
        if (handle == null) return;

        if (!advapi32.DeregisterEventSource(handle)) {

            var error = kernel32.GetLastError();
            LOGGER.error("Could not deregister event source '{}' (0x{})", providerName, Integer.toHexString(error));
        }
    }
}
