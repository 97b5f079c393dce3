package com.jalvelio.shared.throttle;

import java.time.DayOfWeek;
import java.time.LocalTime;

/**
 * A weekly period, from start day and time to end day and time, during which the referenced
 * speed limit applies.
 */
public class TimeSlot {

    private final DayOfWeek startDay;
    private final DayOfWeek endDay;
    private final LocalTime startTime;
    private final LocalTime endTime;
    private final SpeedLimitId speedLimit;

    /**
     * Nothing is checked. Nulls are kept and an end before the start is accepted. The speed limit
     * is referenced by id, not held as a value.
     */
    public TimeSlot(DayOfWeek startDay, DayOfWeek endDay, LocalTime startTime, LocalTime endTime,
            SpeedLimitId speedLimit) {
        this.startDay = startDay;
        this.endDay = endDay;
        this.startTime = startTime;
        this.endTime = endTime;
        this.speedLimit = speedLimit;
    }

    public DayOfWeek getStartDay() {
        return startDay;
    }

    public DayOfWeek getEndDay() {
        return endDay;
    }

    public LocalTime getStartTime() {
        return startTime;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    public SpeedLimitId getSpeedLimit() {
        return speedLimit;
    }
}
