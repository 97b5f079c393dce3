/*
 * Manages existing VSS snapshot sets outside a backup by deleting them or checking whether one
 * exists. Both methods follow the same sequence: initialize COM, set COM security, create the
 * backup components, initialize them for backup and set the ALL context. Try-with-resources then
 * releases the components first and COM last.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.vss.SnapshotServicesFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Win32SnapshotServices implements SnapshotServicesFacade {
  private static final Logger LOGGER = LoggerFactory.getLogger(Win32SnapshotServices.class);

  private final StringResource stringResource;
  private final IssueHandler issueHandler;
  private final Win32VssUtilityFunctions vssUtilityFunctions;

  public Win32SnapshotServices(StringResource stringResource, IssueHandler issueHandler, Win32VssUtilityFunctions vssUtilityFunctions) {

    this.stringResource = stringResource;
    this.issueHandler = issueHandler;
    this.vssUtilityFunctions = vssUtilityFunctions;
  }

  @Override
  public List<UUID> removeSnapshots(List<UUID> snapshotSetIds) {
    try (Win32VssUtilityFunctions.ComResource comResource = vssUtilityFunctions.createInitializedCom()) {

      // COM security is set after COM is initialized and before any backup components are created.
      vssUtilityFunctions.initializeComSecurity();

      try (Win32VssBackupComponents vssComponents = vssUtilityFunctions.createVssBackupComponents(
          issueHandler)) {

        vssComponents.initializeForBackup();
        // The ALL context lets the calls reach snapshot sets that were created under any context.
        vssComponents.setContext(VssSnapshotContext.ALL);

        List<UUID> removedIds = new ArrayList<>();

        for (UUID snapshotSetId : snapshotSetIds) {
          try {
            vssComponents.deleteSnapshots(snapshotSetId);
            removedIds.add(snapshotSetId);
          } catch (Exception ex) {
            LOGGER.error(stringResource.format("vss.snapshot.client",
                snapshotSetId.toString()), ex);
          }
        }

        return removedIds;
      }
    }
  }

  @Override
  public boolean snapshotExists(UUID snapshotSetId) {
    try (Win32VssUtilityFunctions.ComResource comResource = vssUtilityFunctions.createInitializedCom()) {

      vssUtilityFunctions.initializeComSecurity();

      try (Win32VssBackupComponents vssComponents = vssUtilityFunctions.createVssBackupComponents(
          issueHandler)) {

        vssComponents.initializeForBackup();
        vssComponents.setContext(VssSnapshotContext.ALL);

        try (VssSnapshotProperties properties = vssComponents.getSnapshotProperties(
            snapshotSetId)) {
          // A null result means no set was found; try-with-resources skips close for a null
          // resource.
          return properties != null;
        }
      }
    }
  }
}
