package com.jalvelio.shared.throttle;

/**
 * A weekly throttle schedule: named speed limits and the time slots that apply them.
 */
public class ThrottleSchedule {

    private final SpeedLimits speedLimits;
    private final TimeSlots timeSlots;

    private ThrottleSchedule(SpeedLimits speedLimits, TimeSlots timeSlots) {
        this.speedLimits = speedLimits;
        this.timeSlots = timeSlots;
    }

    /**
     * Takes both as given. Slots may refer to ids that speedLimits does not hold, and either may
     * be empty.
     */
    public static ThrottleSchedule create(SpeedLimits speedLimits, TimeSlots timeSlots) {
        return new ThrottleSchedule(speedLimits, timeSlots);
    }

    public SpeedLimits getSpeedLimits() {
        return speedLimits;
    }

    public TimeSlots getTimeSlots() {
        return timeSlots;
    }
}
