package com.jalvelio.ui.tasks;

/**
 * Follows the service's tasks as they start and end.
 */
public interface TasksController {

    /**
     * Called when a task starts.
     */
    void onTaskActivated(TaskActivationEvent event);

    /**
     * Called when a task ends.
     */
    void onTaskCompleted(TaskCompletionEvent event);
}
