package com.jalvelio.dto.throttle;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Transfer model of the throttle schedule: the speed limits and the time slots that use them.
 */
public class ThrottleScheduleDto {

    private final List<SpeedLimitDto> speedLimits;
    /**
     * A slot's speedLimitId should match an id in speedLimits. Nothing here checks that such an id
     * exists.
     */
    private final List<TimeSlotDto> timeSlots;

    @JsonCreator
    public ThrottleScheduleDto(
            @JsonProperty("speedLimits") List<SpeedLimitDto> speedLimits,
            @JsonProperty("timeSlots") List<TimeSlotDto> timeSlots) {
        this.speedLimits = speedLimits;
        this.timeSlots = timeSlots;
    }

    public List<SpeedLimitDto> getSpeedLimits() {
        return speedLimits;
    }

    public List<TimeSlotDto> getTimeSlots() {
        return timeSlots;
    }
}
