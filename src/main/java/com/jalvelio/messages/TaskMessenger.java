/*
 * Receives the lifecycle callbacks of one task run: start, account info, messages, then
 * completion, cancellation or failure. Every method does nothing by default, so implementations
 * override only what they need. The no-op close() also lets it be used in try-with-resources
 * without a checked exception.
 */
package com.jalvelio.messages;

import com.jalvelio.common.message.TaskCancellation;
import com.jalvelio.common.message.TaskCompletion;
import com.jalvelio.common.message.TaskFailure;

public interface TaskMessenger extends AutoCloseable {
	/**
	 * Adapts a tray messenger by forwarding only setMessage calls; all other callbacks stay
	 * no-ops.
	 */
	static TaskMessenger from(TrayMessenger messenger) {
		return new TaskMessenger() {
			public void setMessage(TaskLevelId level, TaskEventId eventId, String key, String... arguments) {
				messenger.setMessage(level, eventId, key, arguments);
			}
		};
	}
	
	default void started(TaskInvocationType invocationType) {}

	default void setAccountInfo(String group, String name) {}

	default void setMessage(TaskLevelId level, TaskEventId eventId, String key, String... arguments) {}

	default void completed(TaskCompletion completion) {}

	default void cancelled(TaskCancellation cancellation) {}

	default void failed(TaskFailure failure) {}
	
	default void close() {}
}
