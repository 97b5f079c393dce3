/*
 * Gives each kind of background task a fixed integer code, from 1 to 5.
 */
package com.jalvelio.messages;

public enum TaskCategoryId {
	CATEGORY_BACKUP (1),
	CATEGORY_RESTORE (2),
	CATEGORY_ROLLUP (3),
	CATEGORY_ANALYSIS (4),
	CATEGORY_ARCHIVING (5);
	
	private final int id;
	
	TaskCategoryId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	
}
