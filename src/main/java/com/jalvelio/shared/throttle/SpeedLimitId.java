package com.jalvelio.shared.throttle;

/**
 * Identifies a speed limit within a throttle schedule; equal raw ids are equal ids.
 */
public final class SpeedLimitId {

    private final int id;

    public SpeedLimitId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Null and objects of any other class are never equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((SpeedLimitId) o).id;
    }

    @Override
    public int hashCode() {
        // The hash is derived from the raw id alone, matching equals, so ids work as map and set
        // keys.
        return Integer.hashCode(id);
    }

    @Override
    public String toString() {
        return "SpeedLimitId{" + id + '}';
    }
}
