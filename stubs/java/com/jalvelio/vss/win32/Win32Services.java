// Stand-in for the native Windows services that the VSS classes call: kernel32 (volume names, last
// error), ole32 (COM start-up) and the release of COM objects.
package com.jalvelio.vss.win32;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * With the stand-ins of the VSS COM
 * objects beside it, it plays a Windows host that lives in one folder: each folder in its
 * "volumes" folder plays a volume mounted at that folder, "shadows" holds the shadow copies (a copy
 * of the volume folder each, with a JSON file of its properties), and "writers" holds the VSS
 * writers, one writer metadata document (JSON) each. The host folder is the environment variable
 * WIN32_HOST_DIR, else /tmp/win32-host; the vsstracker stand-in in stubs/native reads the same.
 * COM objects are handles into one table of the process, as pointers are.
 */
public class Win32Services {

    /**
     * The folder of the stand-in Windows host, which the registry and event log stand-ins share.
     */
    public static final Path HOST_DIR = Paths.get(Optional.ofNullable(System.getenv("WIN32_HOST_DIR")).orElse("/tmp/win32-host"));

    public static final Win32Services INSTANCE = new Win32Services(HOST_DIR);

    static final int ERROR_PATH_NOT_FOUND = 3;
    static final int ERROR_INVALID_PARAMETER = 87;
    static final int ERROR_FILENAME_EXCED_RANGE = 206;
    static final int RPC_E_TOO_LATE = 0x80010119;

    private static final Map<Long, Object> COM_OBJECTS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x10000);
    private static final ThreadLocal<Integer> LAST_ERROR = ThreadLocal.withInitial(() -> 0);
    private static final ThreadLocal<Integer> COM_INITIALIZED = ThreadLocal.withInitial(() -> 0);
    private static final AtomicBoolean COM_SECURITY_INITIALIZED = new AtomicBoolean();

    private final Path dir;

    private Win32Services(Path dir) {
        this.dir = dir;
    }

    /**
     * Writes the mount folder of the volume holding the path, with a trailing separator as "C:\"
     * has one.
     */
    public boolean GetVolumePathName(String path, char[] buffer, int length) {
        Path file = Paths.get(path).toAbsolutePath().normalize();
        Optional<Path> volume = volumeFolders().filter(file::startsWith).findFirst();
        // A path outside every volume folder fails with ERROR_PATH_NOT_FOUND, while on Windows
        // every absolute path lies on some volume and gets its mount point.
        if (!volume.isPresent()) {
            return fail(ERROR_PATH_NOT_FOUND);
        }
        return write(volume.get() + File.separator, buffer, length);
    }

    /**
     * Writes the unique name "\\?\Volume{id}\" of the volume mounted at the folder, which must end
     * with a separator.
     */
    public boolean GetVolumeNameForVolumeMountPoint(String mountPoint, char[] buffer, int length) {
        if (!mountPoint.endsWith(File.separator)) {
            return fail(ERROR_INVALID_PARAMETER);
        }
        Path folder = Paths.get(mountPoint).toAbsolutePath().normalize();
        if (volumeFolders().noneMatch(folder::equals)) {
            return fail(ERROR_INVALID_PARAMETER);
        }
        return write(volumeName(folder), buffer, length);
    }

    /**
     * Writes the roots of the drives, "C:\" and so on, each ended by a null, and a null after the
     * last; a volume folder named by one letter plays the volume of that drive. Answers the length
     * written without the last null, or the length needed when the buffer is too short.
     */
    public int GetLogicalDriveStrings(int length, char[] buffer) {
        String drives = volumeFolders().map(folder -> folder.getFileName().toString())
            .filter(name -> name.length() == 1 && Character.isLetter(name.charAt(0)))
            .map(name -> name.toUpperCase() + ":\\\0")
            .sorted()
            .collect(Collectors.joining());
        if (drives.length() + 1 > length) {
            return drives.length() + 1;
        }
        drives.getChars(0, drives.length(), buffer, 0);
        buffer[drives.length()] = 0;
        return drives.length();
    }

    public int GetLastError() {
        return LAST_ERROR.get();
    }

    /**
     * S_OK for the first call on a thread, S_FALSE while COM is already started on it.
     */
    public int CoInitialize() {
        int count = COM_INITIALIZED.get();
        COM_INITIALIZED.set(count + 1);
        return count == 0 ? VssBackupComponents.S_OK : VssBackupComponents.S_FALSE;
    }

    public void CoUninitialize() {
        COM_INITIALIZED.set(Math.max(0, COM_INITIALIZED.get() - 1));
    }

    /**
     * COM security is set once per process; later calls get RPC_E_TOO_LATE.
     */
    public int CoInitializeSecurity() {
        return COM_SECURITY_INITIALIZED.compareAndSet(false, true) ? VssBackupComponents.S_OK : RPC_E_TOO_LATE;
    }

    /**
     * Drops the object at once, whereas COM Release frees it only when its reference count reaches
     * zero.
     */
    public void releaseComObject(long handle) {
        COM_OBJECTS.remove(handle);
    }

    static long register(Object comObject) {
        long handle = NEXT_HANDLE.incrementAndGet();
        COM_OBJECTS.put(handle, comObject);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static <T> T lookup(long handle) {
        return (T) COM_OBJECTS.get(handle);
    }

    static String volumeName(Path folder) {
        return "\\\\?\\Volume{" + UUID.nameUUIDFromBytes(folder.toString().getBytes(StandardCharsets.UTF_8)) + "}\\";
    }

    Optional<Path> findVolume(String volumeName) {
        return volumeFolders().filter(folder -> volumeName(folder).equalsIgnoreCase(volumeName)).findFirst();
    }

    Path getVolumesDir() {
        return dir.resolve("volumes");
    }

    Path getShadowsDir() {
        return dir.resolve("shadows");
    }

    Path getWritersDir() {
        return dir.resolve("writers");
    }

    private Stream<Path> volumeFolders() {
        try (Stream<Path> folders = Files.list(getVolumesDir())) {
            return folders.filter(Files::isDirectory).map(p -> p.toAbsolutePath().normalize())
                .collect(Collectors.toList()).stream();
        } catch (IOException ex) {
            return Stream.empty();
        }
    }

    private static boolean fail(int error) {
        LAST_ERROR.set(error);
        return false;
    }

    private static boolean write(String text, char[] buffer, int length) {
        if (text.length() + 1 > length) {
            return fail(ERROR_FILENAME_EXCED_RANGE);
        }
        text.getChars(0, text.length(), buffer, 0);
        buffer[text.length()] = 0;
        return true;
    }
}
