/*
 * Snapshot service for size calculation; it adds nothing to VssServiceSnap.
 */
package com.jalvelio.common.vss;

public interface VssSizeService
    extends VssServiceSnap {
}
