/*
 * Bundles a writer's name, class id, instance id and usage type as given; no field is checked.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.vsstypes.VssUsageType;

import java.util.UUID;

/**
 * Who a writer is, as its metadata says.
 */
public class VssWriterIdentity {

    private final String name;
    /**
     * The class id is shared by every instance of the same kind of writer, and instanceId tells
     * the running instances apart, as in VssWriterId.
     */
    private final UUID classId;
    private final UUID instanceId;
    private final VssUsageType usage;

    public VssWriterIdentity(String name, UUID classId, UUID instanceId, VssUsageType usage) {
        this.name = name;
        this.classId = classId;
        this.instanceId = instanceId;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public UUID getClassId() {
        return classId;
    }

    public UUID getInstanceId() {
        return instanceId;
    }

    public VssUsageType getUsage() {
        return usage;
    }
}
