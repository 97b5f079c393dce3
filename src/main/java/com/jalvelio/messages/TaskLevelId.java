/*
 * Ranks message severity so that higher values mean more severe levels.
 */
package com.jalvelio.messages;

public enum TaskLevelId {
	INFO (1),
	WARNING (2),
	ERROR (3);
	
	private final int value;
	
	TaskLevelId(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
