/*
 * Holds one writer's metadata as plain values: its identity, usage, schema, restore method, its
 * component, exclude and alternate-location lists, and the XML it was read from. The constructor
 * copies each list into an ImmutableList, so the caller's later changes to those lists do not show
 * here. The count and indexed getters both read from those copies.
 */
package com.jalvelio.vss.basic;

import com.jalvelio.vsstypes.VssUsageType;
import com.jalvelio.vsstypes.VssWriterMetadata;
import com.jalvelio.vsstypes.VssWriterMetadataComponent;
import com.jalvelio.vsstypes.VssWriterMetadataFileDescriptor;
import com.jalvelio.vsstypes.VssWriterMetadataRestoreMethod;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Writer metadata copied out of VSS, holding no native object.
 */
public class BasicVssWriterMetadata implements VssWriterMetadata {

    private final String name;
    private final UUID classId;
    private final UUID instanceId;
    private final VssUsageType usage;
    private final int backupSchema;
    private final Optional<VssWriterMetadataRestoreMethod> restoreMethod;
    private final List<VssWriterMetadataComponent> components;
    private final List<VssWriterMetadataFileDescriptor> excludeFiles;
    private final List<VssWriterMetadataFileDescriptor> alternateLocationMappings;
    /**
     * saveAsXML returns this text exactly as given; it is not rebuilt from the other fields.
     */
    private final String xml;

    /**
     * ImmutableList.copyOf throws NullPointerException on a null list or a null element, so each
     * of the three lists must be non-null and hold no nulls. The Optional, String and UUID
     * arguments are stored without checks.
     */
    public BasicVssWriterMetadata(String name, UUID classId, UUID instanceId, VssUsageType usage, int backupSchema,
                                  Optional<VssWriterMetadataRestoreMethod> restoreMethod,
                                  List<VssWriterMetadataComponent> components,
                                  List<VssWriterMetadataFileDescriptor> excludeFiles,
                                  List<VssWriterMetadataFileDescriptor> alternateLocationMappings, String xml) {
        this.name = name;
        this.classId = classId;
        this.instanceId = instanceId;
        this.usage = usage;
        this.backupSchema = backupSchema;
        this.restoreMethod = restoreMethod;
        this.components = ImmutableList.copyOf(components);
        this.excludeFiles = ImmutableList.copyOf(excludeFiles);
        this.alternateLocationMappings = ImmutableList.copyOf(alternateLocationMappings);
        this.xml = xml;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getClassId() {
        return classId;
    }

    @Override
    public UUID getInstanceId() {
        return instanceId;
    }

    @Override
    public VssUsageType getUsageType() {
        return usage;
    }

    @Override
    public int getBackupSchema() {
        return backupSchema;
    }

    @Override
    public int getComponentCount() {
        return components.size();
    }

    @Override
    public VssWriterMetadataComponent getComponent(int idx) {
        // idx runs from 0 to getComponentCount() - 1; any other index makes the list throw
        // IndexOutOfBoundsException.
        return components.get(idx);
    }

    @Override
    public int getExcludeFileCount() {
        return excludeFiles.size();
    }

    @Override
    public VssWriterMetadataFileDescriptor getExcludeFile(int idx) {
        // Valid for 0 to getExcludeFileCount() - 1, as for the components.
        return excludeFiles.get(idx);
    }

    @Override
    public Optional<VssWriterMetadataRestoreMethod> getRestoreMethod() {
        return restoreMethod;
    }

    @Override
    public VssWriterMetadataFileDescriptor getAlternateLocationMapping(int index) {
        // Valid indexes run from 0 to one less than the size of the alternate-location list given
        // to the constructor; others throw IndexOutOfBoundsException.
        return alternateLocationMappings.get(index);
    }

    /**
     * The writer metadata document, which loadWriterModel reads back.
     */
    @Override
    public String saveAsXML() {
        return xml;
    }
}
