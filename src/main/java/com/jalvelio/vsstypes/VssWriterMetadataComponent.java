/*
 * Describes one writer component: its type, its name, an optional logical path and caption, and
 * whether it can be selected for backup or restore. It also lists its files, database files, log
 * files and dependencies.
 */
package com.jalvelio.vsstypes;

import java.util.Optional;
import java.util.stream.Stream;

public interface VssWriterMetadataComponent {
	public VssComponentType getType();
	public String getName();
	public Optional<String> getLogicalPath();
	public Optional<String> getCaption();
	public boolean isSelectableForBackup();
	public boolean isSelectableForRestore();
	public int getFileCount();
	public VssWriterMetadataFileDescriptor getFile(int idx);
	/**
	 * Plain files are offered both by index with getFileCount and as a Stream.
	 */
	public Stream<VssWriterMetadataFileDescriptor> getFiles();
	
	public int getDatabaseFileCount();
	public VssWriterMetadataFileDescriptor getDatabaseFile(int idx);
	
	public int getDatabaseLogFileCount();
	public VssWriterMetadataFileDescriptor getDatabaseLogFile(int idx);
	
	public int getDependencyCount();
	public VssWriterMetadataDependency getDependency(int idx);
}
