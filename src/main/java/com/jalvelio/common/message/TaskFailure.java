package com.jalvelio.common.message;

/**
 * The outcome of a task that failed, handed to TaskMessenger.failed.
 */
public class TaskFailure {
}
