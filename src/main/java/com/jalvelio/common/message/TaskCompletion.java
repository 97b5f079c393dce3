package com.jalvelio.common.message;

/**
 * The outcome of a task that ran to its end, handed to TaskMessenger.completed.
 */
public class TaskCompletion {
}
