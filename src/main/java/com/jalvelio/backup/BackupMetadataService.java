/*
 * Reads and writes a backup's metadata.json through the file service, serialized with the Jackson
 * ObjectMapper. The public write methods either build a transfer model (mode, storage version,
 * optional base backup date, global threshold) or mark an existing model stale. writeMetaData then
 * creates the backup directory if needed and overwrites the file. Reads return an empty Optional
 * when the file is absent, while getTransferModel and getBackupMetadata turn absence into an
 * IllegalStateException.
 */
package com.jalvelio.backup;

import com.jalvelio.backup.layout.LayoutInfo;
import com.jalvelio.common.file.FileService;
import com.jalvelio.dto.backup.BackupMetadataTransferModel;
import com.jalvelio.dto.backup.BackupMode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupMetadataService {
	private static final Logger LOGGER = LoggerFactory.getLogger(BackupMetadataService.class);
	/**
	 * Storage version written into the backup metadata.
	 */
	private static final int CURRENT_STORAGE_VERSION = 2;

	private FileService fileService;

	private ObjectMapper objectMapper;

	public BackupMetadataService(FileService fileService, ObjectMapper objectMapper) {
		this.fileService = fileService;
		this.objectMapper = objectMapper;
	}

	private void writeTransferModel(
			Path backupPath,
			BackupMode backupMode,
			Optional<BackupDate> baseBackupDate,
			long globalThreshold) throws IOException {
		BackupMetadataTransferModel.Builder builder =
				new BackupMetadataTransferModel.Builder();
		builder.backupMode(backupMode);
		builder.version(CURRENT_STORAGE_VERSION);
		// The base backup date is set only for incremental backups; a full backup leaves it unset
		// in the builder.
		baseBackupDate.ifPresent(backupDate -> builder.baseBackupDate(backupDate.asString()));
		builder.globalThreshold(globalThreshold);

		writeMetaData(builder.build(), backupPath);
	}

	public void writeIncremental(Path backupPath, BackupDate baseBackupDate, long globalThreshold) throws IOException {
		writeTransferModel(backupPath, BackupMode.INCREMENTAL, Optional.of(baseBackupDate), globalThreshold);
	}

	public void writeFull(Path backupPath, long globalThreshold) throws IOException {
		writeTransferModel(backupPath, BackupMode.FULL, Optional.empty(), globalThreshold);
	}

	/**
	 * Starts from the given model and only adds the stale flag before rewriting metadata.json
	 * under backupPath.
	 */
	public void writeStaleState(BackupMetadataTransferModel backupMetadata, Path backupPath) throws IOException {
		BackupMetadataTransferModel.Builder builder =
				new BackupMetadataTransferModel.Builder(backupMetadata);
		builder.stale(true);

		writeMetaData(builder.build(), backupPath);
	}

	/**
	 * Creating the directory first lets the first metadata write for a new backup path succeed; a
	 * directory that already exists is left as it is.
	 */
	private void writeMetaData(BackupMetadataTransferModel backupMetadata, Path backupPath) throws IOException {
		if (!fileService.exists(backupPath)) {
			fileService.createDirectories(backupPath);
		}

		writeBackupMetadata(backupPath.resolve("metadata.json"), backupMetadata);
	}

	public BackupMetadata getBackupMetadata(Path path) throws IOException {
		return new BackupMetadata(getTransferModel(path));
	}

    public Optional<BackupMetadata> findBackupMetadata(Path path) throws IOException {
        return findTransferModel(path).map(BackupMetadata::new);
    }

    public BackupMetadataTransferModel getTransferModel(Path path) throws IOException {
        // Unlike findTransferModel, a missing metadata file here is an error rather than an empty
        // result.
        return readTransferModel(path.resolve("metadata.json")).orElseThrow(() -> new IllegalStateException("Backup metadata required"));
    }

	public Optional<BackupMetadataTransferModel> findTransferModel(Path path) throws IOException {
		return readTransferModel(path.resolve("metadata.json"));
	}

	public Optional<BackupMetadataTransferModel> readTransferModel(LayoutInfo layoutInfo) throws IOException {
		return readTransferModel(getMetadataPath(layoutInfo));
	}

	/**
	 * A path that is missing or is not a regular file yields an empty result, logged only at debug
	 * level. A file that exists but cannot be read or parsed is logged, and its IOException is
	 * rethrown to the caller.
	 */
	private Optional<BackupMetadataTransferModel> readTransferModel(Path metadataPath) throws IOException {
		if(!fileService.isRegularFile(metadataPath)) {
			LOGGER.debug("Failed to find backup metadata");
			return Optional.empty();
		}
		try(InputStream inputStream = fileService.newInputStream(metadataPath, StandardOpenOption.READ)) {
            return Optional.of(objectMapper.readValue(inputStream, BackupMetadataTransferModel.class));
        } catch(IOException ex) {
			LOGGER.debug("Failed to read backup metadata", ex);
			throw ex;
		}
	}

	/**
	 * CREATE together with TRUNCATE_EXISTING replaces any previous content, so a shorter model
	 * never leaves trailing bytes from an older one.
	 */
	private void writeBackupMetadata(Path metadataPath, BackupMetadataTransferModel backupMetadata) throws IOException {
        try(OutputStream outputStream = fileService.newOutputStream(metadataPath, StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
            objectMapper.writeValue(outputStream, backupMetadata);
        }
	}

	/**
	 * The metadata file sits next to the layout file, in the same parent directory, not inside the
	 * layout path.
	 */
	private Path getMetadataPath(LayoutInfo layoutInfo) {
		return layoutInfo.getLayoutPath().resolveSibling("metadata.json");
	}
}
