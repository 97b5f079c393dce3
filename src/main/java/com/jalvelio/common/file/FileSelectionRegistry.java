/*
 * Holds a list of file selection services and, for a given storage system, asks each one for an
 * editor service used either for sizing or for backup.
 */
package com.jalvelio.common.file;

import com.jalvelio.disk.StorageSystem;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class FileSelectionRegistry {
  private final List<FileSelectionService> services;

  public FileSelectionRegistry(List<FileSelectionService> services) {
    this.services = services;
  }

  /**
   * Keeps only the services that return a present Optional, in list order; e.g. with three
   * services where the second returns empty, the result has two elements.
   */
  public List<FileSelectionEditorService> snapSizeServices(StorageSystem storageSystem) {
    return services.stream()
        .map(s -> s.snapForSize(storageSystem))
        .filter(Optional::isPresent)
        .map(Optional::get)
        .collect(Collectors.toList());
  }

  /**
   * Uses the same filtering as snapSizeServices, but calls snapForBackup instead.
   */
  public List<FileSelectionEditorService> snapBackupServices(StorageSystem storageSystem) {
    return services.stream()
        .map(s -> s.snapForBackup(storageSystem))
        .filter(Optional::isPresent)
        .map(Optional::get)
        .collect(Collectors.toList());
  }
}
