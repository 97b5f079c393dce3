package com.jalvelio.ui.tasks;

/**
 * A change of one of the service's tasks, handed to a {@link TasksController}.
 */
public interface TaskEvent {

    /**
     * Hands this change to the listener.
     */
    void process(TasksController listener);
}
