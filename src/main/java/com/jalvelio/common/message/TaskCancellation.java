package com.jalvelio.common.message;

/**
 * The outcome of a task that was cancelled, handed to TaskMessenger.cancelled.
 */
public class TaskCancellation {
}
