/*
 * A VSS service bound to one snapshot purpose that also serves as a file selection editor service.
 * It exposes all and selected writer class ids, writer editors built with an issue handler, model
 * updates from a VssTreeModel, and its feature type.
 */
package com.jalvelio.common.vss;

import com.jalvelio.common.feature.FeatureType;
import com.jalvelio.common.file.FileSelectionEditorService;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.vss.model.VssTreeModel;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public interface VssServiceSnap
    extends FileSelectionEditorService {
  String getName();

  boolean hasSelection();

  void initialise() throws IOException;

  Set<UUID> getSelectedWriterClassIds();

  Set<UUID> getAllWriterClassIds();

  VssWriterEditors getVssWriterEditors(IssueHandler issueHandler);

  void update(VssTreeModel vssTreeModel);

  boolean enableBackupBootableSystemState();

  FeatureType getFeatureType();

  boolean isSupportedForAnalysis();
}
