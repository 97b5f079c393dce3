/*
 * Offers, per storage system, an optional editor service for backup and one for size;
 * FileSelectionRegistry skips a service whose result is empty.
 */
package com.jalvelio.common.file;

import com.jalvelio.disk.StorageSystem;

import java.util.Optional;

public interface FileSelectionService {
  Optional<FileSelectionEditorService> snapForBackup(StorageSystem storageSystem);

  Optional<FileSelectionEditorService> snapForSize(StorageSystem storageSystem);
}
