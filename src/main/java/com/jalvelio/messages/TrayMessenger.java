/*
 * Sends a task message to the system tray.
 */
package com.jalvelio.messages;

public interface TrayMessenger {
	TrayMessenger EMPTY = (level, eventId, key, args) -> { };
	
	void setMessage(TaskLevelId level, TaskEventId eventId, String key, String... arguments);
	
	/**
	 * Passes on only messages at or above triggerLevel: with WARNING (2), WARNING and ERROR go
	 * through and INFO (1) is dropped.
	 */
	default TrayMessenger filterOnLevel(TaskLevelId triggerLevel) {
		return (level, eventId, key, args) -> {
			if(level.getValue() >= triggerLevel.getValue()) {
				setMessage(level, eventId, key, args);
			}
		};
	}
}
