package com.jalvelio.vss.win32;

import com.jalvelio.vss.snapshot.VssSnapshot;

import java.util.Map;
import java.util.UUID;

/**
 * Policy for snapshots that live only as long as the client: nothing is recorded, so the snapshot
 * set is always closed afterwards.
 */
public class NonPersistentService implements VssPersistentService {
  /**
   * @see com.jalvelio.vss.win32.VssPersistentService#getWriterEnabledContext()
   */
  @Override
  public VssSnapshotContext getWriterEnabledContext() {
    return VssSnapshotContext.BACKUP;
  }

  /**
   * @see com.jalvelio.vss.win32.VssPersistentService#getWriterDisabledContext()
   */
  @Override
  public VssSnapshotContext getWriterDisabledContext() {
    return VssSnapshotContext.FILE_SHARE_BACKUP;
  }

  /**
   * @param snapshotSetId NOT USED
   * @param snapshots NOT USED
   * @see com.jalvelio.vss.win32.VssPersistentService#store(java.util.UUID, java.util.Map)
   */
  @Override
  public void store(UUID snapshotSetId, Map<String, VssSnapshot> snapshots) {
    // Do NOTHING! We do not persist this backup!
  }

  /**
   * @see com.jalvelio.vss.win32.VssPersistentService#shouldClose()
   */
  @Override
  public boolean shouldClose() {
    // Always true because store keeps nothing, so leaving the set open would leave no record of
    // it.
    return true;
  }
}
