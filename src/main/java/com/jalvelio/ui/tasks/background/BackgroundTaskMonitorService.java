package com.jalvelio.ui.tasks.background;

import java.util.Optional;

/**
 * Watches one kind of the service's tasks for the status label.
 */
public interface BackgroundTaskMonitorService {

    boolean isRunning();

    /**
     * The state of the running task; empty once it has ended.
     */
    Optional<BackgroundTaskInfo> getTaskInfo();

    void stop();
}
