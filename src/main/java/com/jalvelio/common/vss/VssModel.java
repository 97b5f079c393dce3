package com.jalvelio.common.vss;

/**
 * Model built by a {@link VssModelEditor}.
 */
public interface VssModel {
}
