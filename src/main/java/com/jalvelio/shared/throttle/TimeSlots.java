package com.jalvelio.shared.throttle;

import com.google.common.collect.ImmutableList;

import java.util.Iterator;
import java.util.List;

/**
 * The time slots of a schedule, in the order given.
 */
public class TimeSlots implements Iterable<TimeSlot> {

    private final ImmutableList<TimeSlot> slots;

    public TimeSlots(List<TimeSlot> slots) {
        // Copied into an immutable list, so later changes to the caller's list do not show. Null
        // elements are rejected.
        this.slots = ImmutableList.copyOf(slots);
    }

    @Override
    public Iterator<TimeSlot> iterator() {
        return slots.iterator();
    }
}
