// Stand-in for the event log functions of advapi32.dll (RegisterEventSource, ReportEvent,
// DeregisterEventSource) and for GetLastError of kernel32.dll, made as the Advapi32 and Kernel32
// that WindowsEventLogWriterService takes.
package com.jalvelio.event.win32;

import com.jalvelio.registry.win32.WindowsRegistryRoot;
import com.jalvelio.registry.win32.WindowsRegistryService;
import com.jalvelio.vss.win32.Win32Services;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinError;
import com.sun.jna.platform.win32.WinNT;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The event logs of the stand-in Windows host are files in
 * its "eventlog" folder (host folder: the environment variable WIN32_HOST_DIR, else /tmp/win32-host),
 * one record per line as JSON. An event goes to the log under which the host's registry lists its
 * source (SYSTEM\CurrentControlSet\Services\EventLog\LOG\SOURCE), else to Application, and gets the
 * next record number of that log. Other functions are not offered. The interfaces load their
 * libraries when first used, so stubs/native builds stand-ins of advapi32.dll and kernel32.dll for
 * them to load.
 */
public final class Win32EventLog {

    /**
     * One event log record.
     */
    public static class Record {
        public int recordNumber;
        public long timeGenerated;
        public String source;
        public int eventType;
        public int category;
        public int eventId;
        public List<String> strings = new ArrayList<>();
    }

    private static final String EVENT_LOG_KEY = "SYSTEM\\CurrentControlSet\\Services\\EventLog";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Path DIR = Win32Services.HOST_DIR.resolve("eventlog");
    private static final Map<Long, String> SOURCES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x100);
    private static final ThreadLocal<Integer> LAST_ERROR = ThreadLocal.withInitial(() -> 0);

    static {
        // The jna-platform interfaces load their libraries, whose stand-ins are built beside the JNI
        // stand-ins on java.library.path, where JNA does not look by itself.
        for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
            NativeLibrary.addSearchPath("Advapi32", dir);
            NativeLibrary.addSearchPath("kernel32", dir);
        }
    }

    private Win32EventLog() {
    }

    public static Advapi32 advapi32() {
        return (Advapi32) Proxy.newProxyInstance(Win32EventLog.class.getClassLoader(), new Class<?>[] {Advapi32.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "RegisterEventSource":
                        // The server name in args[0] is ignored, so the source is always
                        // registered on this host; Windows registers it on the named server when
                        // one is given.
                        long handle = NEXT_HANDLE.incrementAndGet();
                        SOURCES.put(handle, (String) args[1]);
                        return new WinNT.HANDLE(new Pointer(handle));
                    case "ReportEvent":
                        // The user SID, the raw data and the string count are ignored: every
                        // string in the array is kept. Windows takes only as many strings as the
                        // count names and stores the SID and data with the record.
                        return report((WinNT.HANDLE) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3],
                            (String[]) args[7]);
                    case "DeregisterEventSource":
                        return SOURCES.remove(Pointer.nativeValue(((WinNT.HANDLE) args[0]).getPointer())) != null
                            || fail(WinError.ERROR_INVALID_HANDLE);
                    default:
                        throw new UnsupportedOperationException(method.getName());
                }
            });
    }

    public static Kernel32 kernel32() {
        return (Kernel32) Proxy.newProxyInstance(Win32EventLog.class.getClassLoader(), new Class<?>[] {Kernel32.class},
            (proxy, method, args) -> {
                if (method.getName().equals("GetLastError")) {
                    return LAST_ERROR.get();
                }
                throw new UnsupportedOperationException(method.getName());
            });
    }

    /**
     * The records of the log, oldest first.
     */
    public static List<Record> read(String log) throws IOException {
        Path file = DIR.resolve(log + ".log");
        List<Record> records = new ArrayList<>();
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                records.add(MAPPER.readValue(line, Record.class));
            }
        }
        return records;
    }

    private static synchronized boolean report(WinNT.HANDLE handle, int type, int category, int eventId, String[] strings)
        throws IOException {
        String source = SOURCES.get(Pointer.nativeValue(handle.getPointer()));
        if (source == null) {
            return fail(WinError.ERROR_INVALID_HANDLE);
        }
        String log = logOf(source);
        Record record = new Record();
        record.recordNumber = read(log).size() + 1;
        record.timeGenerated = System.currentTimeMillis() / 1000;
        record.source = source;
        record.eventType = type;
        record.category = category;
        record.eventId = eventId;
        if (strings != null) {
            record.strings.addAll(Arrays.asList(strings));
        }
        Files.createDirectories(DIR);
        Files.write(DIR.resolve(log + ".log"), (MAPPER.writeValueAsString(record) + "\n").getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return true;
    }

    private static String logOf(String source) {
        WindowsRegistryService registry = new WindowsRegistryService();
        if (registry.keyExists(WindowsRegistryRoot.HKLM, EVENT_LOG_KEY)) {
            for (String log : registry.getKeys(WindowsRegistryRoot.HKLM, EVENT_LOG_KEY)) {
                if (registry.keyExists(WindowsRegistryRoot.HKLM, EVENT_LOG_KEY + "\\" + log + "\\" + source)) {
                    return log;
                }
            }
        }
        return "Application";
    }

    private static boolean fail(int error) {
        LAST_ERROR.set(error);
        return false;
    }
}
