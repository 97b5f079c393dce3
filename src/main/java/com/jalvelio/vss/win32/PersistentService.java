/*
 * Records a created snapshot set in a VssSnapshotRegistry under a fixed identifier and reports
 * whether the snapshots should be closed afterwards. It asks for the APP_ROLLBACK and NAS_ROLLBACK
 * contexts. store attempts the registry add and sets a flag, and shouldClose returns the inverse
 * of that flag, so snapshots are left open only after a successful store.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;
import com.jalvelio.vss.snapshot.VssSnapshot;
import com.jalvelio.vss.snapshot.VssSnapshotRegistry;

import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistentService implements VssPersistentService {

  private static final Logger LOGGER =
      LoggerFactory.getLogger(
          PersistentService.class
      );

  private final StringResource         strRes;
  private final VssSnapshotRegistry    vssSnapshotRegistry;
  private final String                 identifier;
  /**
   * Starts false, so shouldClose returns true until a store succeeds; each store call overwrites
   * it.
   */
  private       boolean                stored = false;

  PersistentService(
      StringResource              strRes,
      VssSnapshotRegistry         vssSnapshotRegistry,
      String                      identifier
  ) {
    this.strRes               = strRes;
    this.vssSnapshotRegistry  = vssSnapshotRegistry;
    this.identifier           = identifier;
  } //PersistentService

  /**
   * @see com.jalvelio.vss.win32.VssPersistentService#getWriterEnabledContext()
   */
  @Override
  public VssSnapshotContext getWriterEnabledContext() {
    return VssSnapshotContext.APP_ROLLBACK;
  }

  /**
   * @see com.jalvelio.vss.win32.VssPersistentService#getWriterDisabledContext()
   */
  @Override
  public VssSnapshotContext getWriterDisabledContext() {
    return VssSnapshotContext.NAS_ROLLBACK;
  }

  /**
   * @see com.jalvelio.vss.win32.VssPersistentService#store(java.util.UUID, java.util.Map)
   */
  @Override
  public void store(
      UUID snapshotSetId,
      Map<String, VssSnapshot> snapshots)
  {
    try {
      this.vssSnapshotRegistry.add(this.identifier, snapshotSetId, snapshots);
      this.stored = true;
    } catch (Exception ex) {
      // A failed add is logged and not rethrown, so the caller learns of it only through
      // shouldClose.
      LOGGER.error(this.strRes.getString("persist.snapshot.info.error"), ex);
      this.stored = false;
    }
  }

  /**
   * @see com.jalvelio.vss.win32.VssPersistentService#shouldClose()
   */
  @Override
  public boolean shouldClose() {
    return !this.stored;
  }
}
