package com.jalvelio.common.file;

import com.jalvelio.common.StringResource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.UserPrincipal;
import java.util.Optional;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's file I/O on the local file system, through {@link Files}. Files written with
 * {@link #writeCopy} also get a backup copy beside them, named after the file with ".bak" added,
 * which the reads "with backup" fall back to.
 */
public class FileService {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileService.class);

    private static final String BACKUP_SUFFIX = ".bak";

    /**
     * The instance for code that asks for the file service statically.
     */
    public static final FileService INSTANCE = new FileService();

    public boolean exists(Path path) {
        // Files.exists gives false also when existence cannot be determined, for example without
        // access rights.
        return Files.exists(path);
    }

    public boolean isRegularFile(Path path) {
        return Files.isRegularFile(path);
    }

    public boolean isDirectory(Path path) {
        return Files.isDirectory(path);
    }

    public Path createDirectory(Path dir, FileAttribute<?>... attrs) throws IOException {
        return Files.createDirectory(dir, attrs);
    }

    public Path createDirectories(Path dir, FileAttribute<?>... attrs) throws IOException {
        // No error when the directory already exists; unlike createDirectory, which throws then.
        return Files.createDirectories(dir, attrs);
    }

    public void delete(Path path) throws IOException {
        // Throws NoSuchFileException when the file is missing; deleteIfExists below returns false
        // instead.
        Files.delete(path);
    }

    public boolean deleteIfExists(Path path) throws IOException {
        return Files.deleteIfExists(path);
    }

    public InputStream newInputStream(Path path, OpenOption... options) throws IOException {
        return Files.newInputStream(path, options);
    }

    public OutputStream newOutputStream(Path path, OpenOption... options) throws IOException {
        return Files.newOutputStream(path, options);
    }

    public BufferedReader newBufferedReader(Path path, Charset charset) throws IOException {
        return Files.newBufferedReader(path, charset);
    }

    public BufferedWriter newBufferedWriter(Path path, Charset charset, OpenOption... options) throws IOException {
        return Files.newBufferedWriter(path, charset, options);
    }

    public byte[] readAllBytes(Path path) throws IOException {
        return Files.readAllBytes(path);
    }

    /**
     * Creates or replaces the file with the bytes.
     */
    public void write(Path path, byte[] bytes) throws IOException {
        // Default options create the file, or truncate an existing one before writing.
        Files.write(path, bytes);
    }

    /**
     * Writes the bytes to the backup copy first, then to the file, so that a failure while
     * writing the file leaves a complete backup copy.
     */
    public void writeCopy(Path path, byte[] bytes) throws IOException {
        // A failure here throws before the file itself is touched, so the file keeps its old
        // content.
        Files.write(backupOf(path), bytes);
        Files.write(path, bytes);
    }

    /**
     * Reads the file; when it is missing, cannot be read or fails the check, reads its backup copy
     * instead. Empty when neither gives bytes that pass the check.
     *
     * @throws IOException when the file exists but cannot be read, and its backup copy gives
     *                     nothing either
     */
    public Optional<byte[]> readAllBytesWithBackup(Path path, Predicate<byte[]> check, StringResource strRes) throws IOException {
        IOException failure = null;
        // A missing file is not an error: the backup is tried without recording a failure.
        if (Files.exists(path)) {
            try {
                byte[] bytes = Files.readAllBytes(path);
                if (check.test(bytes)) {
                    return Optional.of(bytes);
                }
                // Content that fails the check is only logged; unlike a read error, it is never
                // rethrown.
                LOGGER.warn(strRes.format("file.invalid.content.0", path));
            } catch (IOException ex) {
                LOGGER.warn(strRes.format("file.failed.read.0", path), ex);
                // Kept to be thrown only when the backup also gives nothing.
                failure = ex;
            }
        }

        // An IOException while reading the backup propagates from here, in place of the earlier
        // failure.
        Optional<byte[]> backup = readAllBackupBytes(path, check, strRes);
        if (backup.isPresent()) {
            // Logs the backup's path, so the log shows which copy was used.
            LOGGER.warn(strRes.format("file.read.from.backup.0", backupOf(path)));
        } else if (failure != null) {
            // The file existed but could not be read, so the error is thrown rather than an empty
            // result returned.
            throw failure;
        }
        return backup;
    }

    /**
     * Reads the backup copy of the file; empty when there is none or its bytes fail the check.
     */
    public Optional<byte[]> readAllBackupBytes(Path path, Predicate<byte[]> check, StringResource strRes) throws IOException {
        Path backupPath = backupOf(path);
        if (!Files.exists(backupPath)) {
            return Optional.empty();
        }
        // A backup that exists but cannot be read throws rather than giving empty.
        byte[] bytes = Files.readAllBytes(backupPath);
        if (!check.test(bytes)) {
            LOGGER.warn(strRes.format("file.invalid.content.0", backupPath));
            return Optional.empty();
        }
        return Optional.of(bytes);
    }

    private static Path backupOf(Path path) {
        // Appends to the whole name, so keyring.json gives keyring.json.bak in the same directory.
        return path.resolveSibling(path.getFileName() + BACKUP_SUFFIX);
    }

    public <V extends FileAttributeView> V getFileAttributeView(Path path, Class<V> type, LinkOption... options) {
        // Returns null, not an exception, when the file system does not support the view type.
        return Files.getFileAttributeView(path, type, options);
    }

    public <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type, LinkOption... options) throws IOException {
        return Files.readAttributes(path, type, options);
    }

    public UserPrincipal lookupPrincipalByName(FileSystem fileSystem, String name) throws IOException {
        // Throws UserPrincipalNotFoundException, an IOException, when no such user exists.
        return fileSystem.getUserPrincipalLookupService().lookupPrincipalByName(name);
    }

    public GroupPrincipal lookupPrincipalByGroupName(FileSystem fileSystem, String group) throws IOException {
        return fileSystem.getUserPrincipalLookupService().lookupPrincipalByGroupName(group);
    }
}
