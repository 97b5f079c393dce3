package com.jalvelio.ui.tasks;

/**
 * Posted on the event bus when a task of the service that the UI follows has ended, so that what
 * shows the running tasks looks again.
 */
public class TaskCompleteEvent {
}
