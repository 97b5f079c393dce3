/*
 * Sends task messages to the Windows event log through the writer, passing only the level and
 * event id; the key and arguments are dropped, so the logged text comes from the message file.
 */
package com.jalvelio.messages.eventlog;

import com.jalvelio.messages.TaskEventId;
import com.jalvelio.messages.TaskLevelId;
import com.jalvelio.messages.TaskMessenger;

public class WindowsEventLogMessengerService implements TaskMessenger
{

    private final WindowsEventLogWriterService eventLogWriterService;

    public WindowsEventLogMessengerService(WindowsEventLogWriterService eventLogWriterService) {
        this.eventLogWriterService = eventLogWriterService;
    }

    @Override
    public void setMessage(TaskLevelId level, TaskEventId eventId, String key, String ... arguments) {
        eventLogWriterService.logEvent(level, eventId);
    }
}
