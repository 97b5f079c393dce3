/*
 * Exposes one writer's metadata through getters only: name, ids, usage, schema, components,
 * excluded files, restore method and mappings. Components and excluded files are read by index
 * alongside a count getter, and saveAsXML returns the metadata as a string.
 */
package com.jalvelio.vsstypes;

import java.util.Optional;
import java.util.UUID;

public interface VssWriterMetadata {
	public String getName();
	public UUID getClassId();
	public UUID getInstanceId();
	public VssUsageType getUsageType();
	public int getBackupSchema();
	public int getComponentCount();
	public VssWriterMetadataComponent getComponent(int idx);
	public int getExcludeFileCount();
	public VssWriterMetadataFileDescriptor getExcludeFile(int idx);
	public Optional<VssWriterMetadataRestoreMethod> getRestoreMethod();
	public VssWriterMetadataFileDescriptor getAlternateLocationMapping(int index);
    public String saveAsXML();
}
