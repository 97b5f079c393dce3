package com.jalvelio.dto.throttle;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Transfer model of one named speed limit; time slots refer to it by id.
 */
public class SpeedLimitDto {

    /**
     * TimeSlotDto.speedLimitId refers to this id, so ids must be distinct within a schedule for a
     * slot to name one limit.
     */
    private final int id;
    /**
     * Bytes, not bits: 1 MiB/s is 1048576.
     */
    private final long speedInBytesPerSecond;

    @JsonCreator
    public SpeedLimitDto(
            @JsonProperty("id") int id,
            @JsonProperty("speedInBytesPerSecond") long speedInBytesPerSecond) {
        this.id = id;
        this.speedInBytesPerSecond = speedInBytesPerSecond;
    }

    public int getId() {
        return id;
    }

    public long getSpeedInBytesPerSecond() {
        return speedInBytesPerSecond;
    }
}
