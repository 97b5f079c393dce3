/*
 * Extends the snapshot service contract with what a backup needs: state from earlier metadata,
 * enabling checks per operation, metadata items, selection and component checks, an optional
 * offline entity detector, and optional resolvers for messages and issues about components that
 * were added, succeeded or failed. It also receives completed-component notifications through
 * VssComponentsCompletedHandler.
 */
package com.jalvelio.common.vss;

import com.jalvelio.common.FileRedirectTracker;
import com.jalvelio.common.file.FeatureFileSelections;
import com.jalvelio.common.meta.MetaDataItemsSource;
import com.jalvelio.common.meta.MetaInput;
import com.jalvelio.scan.Volume;
import com.jalvelio.vss.VssComponentIssueResolver;
import com.jalvelio.vss.VssComponentMessageResolver;
import com.jalvelio.vss.VssOfflineEntityDetector;
import com.jalvelio.vss.VssSelectionModelCheck;
import com.jalvelio.vss.model.VssTreeModel;
import com.jalvelio.vss.scan.VssComponentCheckFactory;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public interface VssBackupService
    extends VssServiceSnap, VssComponentsCompletedHandler {
  /**
   * The metadata input is optional, so implementations must handle an empty one; reading it may
   * fail with IOException.
   */
  void initializeLastBackup(Optional<MetaInput> metaInput) throws IOException;

  @Override
  FeatureFileSelections getFeatureFileSelections(Iterable<Volume> imageVolumes,
      VssTreeModel vssTreeModel, FileRedirectTracker cacheFileRedirectTracker);

  boolean fsrChecks();

  boolean backupChecks();

  boolean restoreChecks();

  MetaDataItemsSource getMetaItems();

  VssSelectionModelCheck getVssSelectionModelCheck();

  VssComponentCheckFactory getVssComponentCheckFactory();

  Optional<VssOfflineEntityDetector> offlineForBackup();

  Optional<VssComponentMessageResolver> backupAdded();

  Optional<VssComponentMessageResolver> backupSuccess();

  Optional<VssComponentIssueResolver> backupFailed();

  /**
   * Collects one check factory per service, in the order of the given list.
   */
  static List<VssComponentCheckFactory> getVssComponentCheckFactories(List<VssBackupService> vssBackupServices) {
    return vssBackupServices.stream()
        .map(VssBackupService::getVssComponentCheckFactory)
        .collect(Collectors.toList());
  }
}
