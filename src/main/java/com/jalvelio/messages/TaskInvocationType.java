/*
 * Builds the localized message that reports a task has started, using a different resource key for
 * manual and scheduled runs.
 */
package com.jalvelio.messages;

import com.jalvelio.common.StringResource;

import java.util.Date;

public enum TaskInvocationType {
	MANUAL {
		public String getStartedMessage(StringResource strRes, String taskName, long taskDateInMillis) {
			return strRes.format("task.0.started.on.1", taskName, new Date(taskDateInMillis));
		}
	}, SCHEDULE {
		public String getStartedMessage(StringResource resource, String taskName, long taskDateInMillis) {
			// Lowercases only the first character, so "Backup" becomes "backup". An empty name
			// throws StringIndexOutOfBoundsException here.
			taskName = Character.toLowerCase(taskName.charAt(0)) + taskName.substring(1);
			return resource.format("scheduled.task.0.started.on.1", taskName, new Date(taskDateInMillis));
		}
	};

	public abstract String getStartedMessage(StringResource res, String taskName, long taskDateInMillis);
}
