/*
 * Event for a completed task, built from a task id such as "build-42", whose task name is the text
 * before the first '-' ("build"). Processing it calls the controller's onTaskCompleted, and two
 * events are equal exactly when their ids are equal.
 */
package com.jalvelio.ui.tasks;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

public class TaskCompletionEvent implements TaskEvent {

    private final String taskName;

    private final String taskId;

    public TaskCompletionEvent(String taskId) {
        Preconditions.checkNotNull(taskId, "taskId");
        // An id without '-' fails here, so the split below always has a first element; an id such
        // as "-x" gives an empty task name.
        Preconditions.checkArgument(taskId.contains("-"), "invalid taskId format");
        this.taskName = Iterables.getFirst(Splitter.on('-').split(taskId), null);
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskId() {
        return taskId;
    }

    @Override
    public void process(TasksController listener) {
        listener.onTaskCompleted(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof TaskCompletionEvent)) return false;

        TaskCompletionEvent that = (TaskCompletionEvent) o;

        if (!taskId.equals(that.taskId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return taskId.hashCode();
    }
}
