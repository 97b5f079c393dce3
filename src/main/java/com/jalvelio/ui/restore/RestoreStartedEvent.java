package com.jalvelio.ui.restore;

/**
 * Posted on the event bus once the service has queued a restore, with the id of its task.
 */
public class RestoreStartedEvent {

    /**
     * The id the service returned when it queued the restore.
     */
    private final String taskId;

    public RestoreStartedEvent(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
