package com.jalvelio.shared.throttle;

import com.google.common.collect.ImmutableList;

import java.util.Iterator;
import java.util.List;

/**
 * The speed limits of a schedule, in the order given.
 */
public class SpeedLimits implements Iterable<SpeedLimit> {

    private final ImmutableList<SpeedLimit> limits;

    public SpeedLimits(List<SpeedLimit> limits) {
        // Copied into an immutable list, so later changes to the caller's list do not show. Null
        // elements are rejected.
        this.limits = ImmutableList.copyOf(limits);
    }

    @Override
    public Iterator<SpeedLimit> iterator() {
        return limits.iterator();
    }
}
