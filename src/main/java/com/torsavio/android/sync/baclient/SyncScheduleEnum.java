/*
 * Fixed list of sync schedules with their display texts. Callers index it by ordinal, so
 * reordering the constants changes which schedule each label selects.
 */
package com.torsavio.android.sync.baclient;

/**
 * The four sync schedules, in the order of BAMain's schedule labels (morning, afternoon, evening,
 * late night), which index this enum by ordinal.
 */
public enum SyncScheduleEnum {
	EVERY_MORNING("Every morning"),
	EVERY_AFTERNOON("Every afternoon"),
	EVERY_EVENING("Every evening"),
	EVERY_LATENIGHT("Every late night");

	private final String description;

	private SyncScheduleEnum(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
