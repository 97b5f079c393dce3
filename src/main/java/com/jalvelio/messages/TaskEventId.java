/*
 * Names every message event a task can raise and pairs each one with a numeric code and its task
 * category. Each code's top hex digit matches its category's id, and the low digits name the stage
 * within that category. For example, EVENT_ROLLUP_ERRORS is 0x3004 (12292): the 3 matches
 * CATEGORY_ROLLUP and the 4 marks errors. The category is stored with each constant, not worked
 * out from the code, so getCategory returns whatever the constant was declared with.
 */
package com.jalvelio.messages;

public enum TaskEventId {
	/**
	 * Low digits within each category are 0 or 1 for a start, 2 for completed, 3 for warnings, 4
	 * for errors, 5 for both, 6 for cancelled and 7 for failed; backup also has 8 and 9.
	 */
	EVENT_BACKUP_STARTED_MANUAL (0x1000, TaskCategoryId.CATEGORY_BACKUP),
	EVENT_BACKUP_STARTED_SCHEDULED (0x1001, TaskCategoryId.CATEGORY_BACKUP),
	EVENT_BACKUP_COMPLETED (0x1002, TaskCategoryId.CATEGORY_BACKUP),
	EVENT_BACKUP_WARNINGS (0x1003, TaskCategoryId.CATEGORY_BACKUP),
	EVENT_BACKUP_ERRORS (0x1004, TaskCategoryId.CATEGORY_BACKUP),
	EVENT_BACKUP_WARNINGS_AND_ERRORS (0x1005, TaskCategoryId.CATEGORY_BACKUP),
	EVENT_BACKUP_CANCELLED (0x1006, TaskCategoryId.CATEGORY_BACKUP),
	EVENT_BACKUP_FAILED (0x1007, TaskCategoryId.CATEGORY_BACKUP),
	EVENT_BACKUP_STARTED_CONDITIONAL (0x1008, TaskCategoryId.CATEGORY_BACKUP),
	EVENT_BACKUP_SKIPPED (0x1009, TaskCategoryId.CATEGORY_BACKUP),
	
	/**
	 * Restore has one start event at 0x2000, and its list goes straight on to 0x2002.
	 */
	EVENT_RESTORE_STARTED (0x2000, TaskCategoryId.CATEGORY_RESTORE),
	EVENT_RESTORE_COMPLETED (0x2002, TaskCategoryId.CATEGORY_RESTORE),
	EVENT_RESTORE_WARNINGS (0x2003, TaskCategoryId.CATEGORY_RESTORE),
	EVENT_RESTORE_ERRORS (0x2004, TaskCategoryId.CATEGORY_RESTORE),
	EVENT_RESTORE_WARNINGS_AND_ERRORS (0x2005, TaskCategoryId.CATEGORY_RESTORE),
	EVENT_RESTORE_CANCELLED (0x2006, TaskCategoryId.CATEGORY_RESTORE),
	EVENT_RESTORE_FAILED (0x2007, TaskCategoryId.CATEGORY_RESTORE),
	
	EVENT_ROLLUP_STARTED_MANUAL (0x3000, TaskCategoryId.CATEGORY_ROLLUP),
	EVENT_ROLLUP_STARTED_AUT0 (0x3001, TaskCategoryId.CATEGORY_ROLLUP),
	EVENT_ROLLUP_COMPLETED (0x3002, TaskCategoryId.CATEGORY_ROLLUP),
	EVENT_ROLLUP_WARNINGS (0x3003, TaskCategoryId.CATEGORY_ROLLUP),
	EVENT_ROLLUP_ERRORS (0x3004, TaskCategoryId.CATEGORY_ROLLUP),
	EVENT_ROLLUP_WARNINGS_AND_ERRORS (0x3005, TaskCategoryId.CATEGORY_ROLLUP),
	EVENT_ROLLUP_CANCELLED (0x3006, TaskCategoryId.CATEGORY_ROLLUP),
	EVENT_ROLLUP_FAILED (0x3007, TaskCategoryId.CATEGORY_ROLLUP),
	
	EVENT_ANALYSIS_STARTED_MANUAL (0x4000, TaskCategoryId.CATEGORY_ANALYSIS),
	EVENT_ANALYSIS_STARTED_AUT0 (0x4001, TaskCategoryId.CATEGORY_ANALYSIS),
	EVENT_ANALYSIS_COMPLETED (0x4002, TaskCategoryId.CATEGORY_ANALYSIS),
	EVENT_ANALYSIS_WARNINGS (0x4003, TaskCategoryId.CATEGORY_ANALYSIS),
	EVENT_ANALYSIS_ERRORS (0x4004, TaskCategoryId.CATEGORY_ANALYSIS),
	EVENT_ANALYSIS_WARNINGS_AND_ERRORS (0x4005, TaskCategoryId.CATEGORY_ANALYSIS),
	EVENT_ANALYSIS_CANCELLED (0x4006, TaskCategoryId.CATEGORY_ANALYSIS),
	EVENT_ANALYSIS_FAILED (0x4007, TaskCategoryId.CATEGORY_ANALYSIS),
	
	EVENT_ARCHIVING_STARTED_MANUAL (0x5000, TaskCategoryId.CATEGORY_ARCHIVING),
	EVENT_ARCHIVING_STARTED_SCHEDULED (0x5001, TaskCategoryId.CATEGORY_ARCHIVING),
	EVENT_ARCHIVING_COMPLETED (0x5002, TaskCategoryId.CATEGORY_ARCHIVING),
	EVENT_ARCHIVING_WARNINGS (0x5003, TaskCategoryId.CATEGORY_ARCHIVING),
	EVENT_ARCHIVING_ERRORS (0x5004, TaskCategoryId.CATEGORY_ARCHIVING),
	EVENT_ARCHIVING_WARNINGS_AND_ERRORS (0x5005, TaskCategoryId.CATEGORY_ARCHIVING),
	EVENT_ARCHIVING_CANCELLED (0x5006, TaskCategoryId.CATEGORY_ARCHIVING),
	EVENT_ARCHIVING_FAILED (0x5007, TaskCategoryId.CATEGORY_ARCHIVING);
	
	/**
	 * The hex code of this event; it is not the same as ordinal().
	 */
	private final int id;
	/**
	 * The category given at declaration; keep its id equal to the code's top hex digit.
	 */
	private final TaskCategoryId category;
	
	TaskEventId(int id, TaskCategoryId category) {
		this.id = id;
		this.category = category;
	}

	public int getId() {
		return id;
	}

	public TaskCategoryId getCategory() {
		return category;
	}
}
