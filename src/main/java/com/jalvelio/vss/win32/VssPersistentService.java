/*
 * Abstracts three choices: which snapshot contexts to use, what to do with a created snapshot set,
 * and whether the snapshots should be closed afterwards.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.vss.snapshot.VssSnapshot;

import java.util.Map;
import java.util.UUID;

public interface VssPersistentService {
  VssSnapshotContext getWriterEnabledContext();

  VssSnapshotContext getWriterDisabledContext();

  void store(
      UUID snapshotSetId,
      Map<String, VssSnapshot> snapshots);

  boolean shouldClose();
}
