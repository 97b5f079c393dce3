package com.jalvelio.service.tasks;

/**
 * A task the service runs, such as a backup or a report.
 */
public class Task {
}
