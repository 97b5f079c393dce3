package com.jalvelio.vss.model;

/**
 * Resolves the file paths that VSS writers name for their components.
 */
public interface VssPathResolver {
}
