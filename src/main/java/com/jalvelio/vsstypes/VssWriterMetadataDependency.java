/*
 * Names something a writer depends on; each of the three parts may be absent.
 */
package com.jalvelio.vsstypes;

import java.util.Optional;
import java.util.UUID;

public interface VssWriterMetadataDependency {
	public Optional<String> getComponentName();
	public Optional<String> getLogicalPath();
	public Optional<UUID> getWriterId();
}
