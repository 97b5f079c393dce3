/*
 * Describes a file set by path and file spec, with an optional alternate location, a recursion
 * flag and a backup type mask.
 */
package com.jalvelio.vsstypes;

import java.util.Optional;

public interface VssWriterMetadataFileDescriptor {
	public String getPath();
	public String getFileSpec();
	public Optional<String> getAlternateLocation();
	public boolean isRecursive();
	public int getBackupTypeMask();
}
