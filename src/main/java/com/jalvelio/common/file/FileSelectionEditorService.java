/*
 * Describes a service that turns scanned volumes and a VSS tree model into feature file
 * selections, with a hook for registering network volumes.
 */
package com.jalvelio.common.file;

import com.jalvelio.common.FileRedirectTracker;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.scan.Volume;
import com.jalvelio.vss.model.VssTreeModel;

public interface FileSelectionEditorService {
  /**
   * Does nothing unless an implementation overrides it.
   */
  default void registerNetworkVolumes(StorageSystem storageSystem) {
  }

  FeatureFileSelections getFeatureFileSelections(Iterable<Volume> volumes,
      VssTreeModel vssTreeModel, FileRedirectTracker cacheFileRedirectTracker);
}
