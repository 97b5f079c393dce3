/*
 * Holds one weekly slot of the throttle schedule: a start and an end, each a day of the week plus
 * a time of day, and the int id that links the slot to a speed limit of the same schedule.
 */
package com.jalvelio.dto.throttle;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.DayOfWeek;
import java.time.LocalTime;

/**
 * Transfer model of a weekly time slot from start day and time to end day and time, using the
 * speed limit with the given id.
 */
public class TimeSlotDto {

    /**
     * Day and time are kept apart so that a slot can span days, for example FRIDAY 22:00 to MONDAY
     * 06:00. Nothing here requires the start to come before the end.
     */
    private final DayOfWeek startDay;
    private final DayOfWeek endDay;
    private final LocalTime startTime;
    private final LocalTime endTime;
    /**
     * A primitive, so a slot whose JSON leaves out the id reads as 0.
     */
    private final int speedLimitId;

    @JsonCreator
    public TimeSlotDto(
            @JsonProperty("startDay") DayOfWeek startDay,
            @JsonProperty("endDay") DayOfWeek endDay,
            @JsonProperty("startTime") LocalTime startTime,
            @JsonProperty("endTime") LocalTime endTime,
            @JsonProperty("speedLimitId") int speedLimitId) {
        this.startDay = startDay;
        this.endDay = endDay;
        this.startTime = startTime;
        this.endTime = endTime;
        this.speedLimitId = speedLimitId;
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

    public int getSpeedLimitId() {
        return speedLimitId;
    }
}
