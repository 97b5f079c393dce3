package com.jalvelio.shared.throttle;

/**
 * A transfer speed, in bytes per second, under an id that time slots refer to.
 */
public class SpeedLimit {

    private final SpeedLimitId id;
    /**
     * In bytes per second. The constructor accepts any value, zero or negative included.
     */
    private final long speed;

    public SpeedLimit(SpeedLimitId id, long speed) {
        this.id = id;
        this.speed = speed;
    }

    public SpeedLimitId getId() {
        return id;
    }

    public long getSpeed() {
        return speed;
    }
}
