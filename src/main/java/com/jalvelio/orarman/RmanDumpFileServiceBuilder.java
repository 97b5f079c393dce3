/*
 * Builds an RmanDumpFileService whose behaviour depends on the platform: on Windows it delegates
 * directory creation and writer opening straight to the FileService; elsewhere it also sets POSIX
 * permissions, owner and group on each directory it creates and each file it opens. Setters are
 * chained and build() is called afterwards; fileService is always required and oracleHome only off
 * Windows. Owner, group and both permission sets are computed once in buildPosix and captured by
 * the returned service, so later setter calls do not change a service already built.
 */
package com.jalvelio.orarman;

import com.jalvelio.common.file.FileService;
import com.google.common.base.Preconditions;
import com.sun.jna.Platform;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RmanDumpFileServiceBuilder {

    private FileService fileService;
    private Path oracleHome;
    /**
     * Null means the owner is taken from the Oracle home directory.
     */
    private String posixOwner;
    /**
     * Set only through the group part of an owner:group string; null falls back to the Oracle
     * home's group.
     */
    private String posixGroup;
    /**
     * Symbolic string such as rwxr-x--- parsed by PosixFilePermissions.fromString; null selects
     * the defaults in the compute methods.
     */
    private String posixMode;

    /**
     * Private so that instances are obtained only through newBuilder().
     */
    private RmanDumpFileServiceBuilder() {}

    public static RmanDumpFileServiceBuilder newBuilder() {
        return new RmanDumpFileServiceBuilder();
    }

    public RmanDumpFileServiceBuilder setFileService(FileService fileService) {
        this.fileService = fileService;
        return this;
    }

    public RmanDumpFileServiceBuilder setOracleHome(String oracleHome) {
        this.oracleHome = Paths.get(oracleHome);
        return this;
    }

    public RmanDumpFileServiceBuilder setOracleHome(Path oracleHome) {
        this.oracleHome = oracleHome;
        return this;
    }

    /**
     * Accepts user or user:group, split at the first colon; for example "app:staff" gives owner
     * app and group staff. A bare user leaves any earlier group in place, and null clears both.
     */
    public RmanDumpFileServiceBuilder setPosixOwner(String owner) {
        if (owner != null) {
            int colonIndex = owner.indexOf(':');
            if (colonIndex == -1) {
                posixOwner = owner;
            } else {
                posixOwner = owner.substring(0, colonIndex);
                posixGroup = owner.substring(colonIndex + 1);
            }
        } else {
            posixOwner = null;
            posixGroup = null;
        }
        return this;
    }

    public RmanDumpFileServiceBuilder setPosixMode(String mode) {
        posixMode = mode;
        return this;
    }

    /**
     * FileService is checked before branching, so a missing one fails on every platform; the POSIX
     * branch can throw IOException while resolving the owner and group.
     */
    public RmanDumpFileService build() throws IOException {
        Preconditions.checkNotNull(fileService, "FileService");
        if (Platform.isWindows()) {
            return buildDefault();
        } else {
            Preconditions.checkNotNull(oracleHome, "OracleHome");
            return buildPosix();
        }
    }

    private RmanDumpFileService buildPosix() throws IOException {
        final UserPrincipal owner = computePosixOwner();
        final GroupPrincipal group = computePosixGroup();
        final Set<PosixFilePermission> dirMode = computePosixDirMode();
        final Set<PosixFilePermission> fileMode = computePosixFileMode();
        return new RmanDumpFileService() {

            @Override
            public Path createDirectories(Path path) throws IOException {
                // Missing directories are created from the outermost in, and each gets its mode,
                // owner and group right after creation; directories that already exist are left
                // untouched.
                List<Path> missingDirs = getMissingDirectories(path);
                for (Path dir : missingDirs) {
                    fileService.createDirectory(dir);
                    PosixFileAttributeView attr = fileService.getFileAttributeView(
                            dir, PosixFileAttributeView.class);
                    attr.setPermissions(dirMode);
                    attr.setOwner(owner);
                    attr.setGroup(group);
                }
                return path;
            }

            // Returns the non-existing directories of the path, outermost first
            private List<Path> getMissingDirectories(Path path) throws IOException {
                List<Path> missingDirs = new ArrayList<>();
                Path p;
                // Walks up through the parents until one exists; for /a/b/c with only /a present,
                // the list is [/a/b/c, /a/b] and is reversed to [/a/b, /a/b/c].
                for (p = path; p != null && !fileService.exists(p); p = p.getParent()) {
                    missingDirs.add(p);
                }
                // Reaching null on an absolute path means not even the root exists, which leaves
                // nowhere to start creating from; a relative path starts from the working directory.
                if (p == null && path.isAbsolute()) {
                    throw new IOException("File system root does not exist");
                }
                Collections.reverse(missingDirs);
                return missingDirs;
            }

            @Override
            public BufferedWriter newBufferedWriter(Path path, Charset charset, OpenOption... options) throws IOException {
                // Opening the writer first makes the file exist, so its attributes can then be
                // changed.
                BufferedWriter writer = fileService.newBufferedWriter(path, charset, options);

                try {
                    PosixFileAttributeView attr = fileService.getFileAttributeView(
                            path, PosixFileAttributeView.class);
                    attr.setPermissions(fileMode);
                    attr.setOwner(owner);
                    attr.setGroup(group);

                    return writer;

                } catch (IOException e) {
                    // Closes the writer so no handle leaks when setting attributes fails; a close
                    // failure is attached as suppressed to the original exception, which is
                    // rethrown.
                    try {
                        writer.close();
                    } catch (IOException e2) {
                        e.addSuppressed(e2);
                    }
                    throw e;
                }
            }
        };
    }

    private UserPrincipal computePosixOwner() throws IOException {
        if (posixOwner != null) {
            // An explicit name is resolved against the file system that holds the Oracle home.
            return fileService.lookupPrincipalByName(oracleHome.getFileSystem(), posixOwner);
        }
        // With no explicit owner, the Oracle home's own owner is reused.
        PosixFileAttributes attr = fileService.readAttributes(oracleHome, PosixFileAttributes.class);
        return attr.owner();
    }

    private GroupPrincipal computePosixGroup() throws IOException {
        if (posixGroup != null) {
            return fileService.lookupPrincipalByGroupName(oracleHome.getFileSystem(), posixGroup);
        }
        // With no explicit group, the Oracle home's own group is reused.
        PosixFileAttributes attr = fileService.readAttributes(oracleHome, PosixFileAttributes.class);
        return attr.group();
    }

    // Directories get execute permission wherever read permission is granted
    private Set<PosixFilePermission> computePosixDirMode() {
        // Defaults to rwxr-x---; a given mode of rw-r--r-- becomes rwxr-xr-x, because execute is
        // added wherever read is present.
        Set<PosixFilePermission> mode = (posixMode != null)
                ? PosixFilePermissions.fromString(posixMode)
                : PosixFilePermissions.fromString("rwxr-x---");
        if (mode.contains(PosixFilePermission.OWNER_READ))      mode.add(PosixFilePermission.OWNER_EXECUTE);
        if (mode.contains(PosixFilePermission.GROUP_READ))      mode.add(PosixFilePermission.GROUP_EXECUTE);
        if (mode.contains(PosixFilePermission.OTHERS_READ))     mode.add(PosixFilePermission.OTHERS_EXECUTE);
        return mode;
    }

    private Set<PosixFilePermission> computePosixFileMode() {
        // Uses the same mode string with every execute bit removed, so rwxr-x--- becomes
        // rw-r-----; the default already has none.
        Set<PosixFilePermission> mode = (posixMode != null)
                ? PosixFilePermissions.fromString(posixMode)
                : PosixFilePermissions.fromString("rw-r-----");
        mode.remove(PosixFilePermission.OWNER_EXECUTE);
        mode.remove(PosixFilePermission.GROUP_EXECUTE);
        mode.remove(PosixFilePermission.OTHERS_EXECUTE);
        return mode;
    }

    private RmanDumpFileService buildDefault() {
        return new RmanDumpFileService() {

            @Override
            public Path createDirectories(Path path) throws IOException {
                // Creates all missing parents in one call, with no ownership or permission
                // changes, unlike the POSIX variant that handles each directory in turn.
                return fileService.createDirectories(path);
            }

            @Override
            public BufferedWriter newBufferedWriter(Path path, Charset charset, OpenOption... options) throws IOException {
                // Plain delegation; the file keeps whatever attributes the FileService gives it.
                return fileService.newBufferedWriter(path, charset, options);
            }
        };
    }
}
