// Stand-in for the Windows registry, which the program reaches through this class.
package com.jalvelio.registry.win32;

import com.jalvelio.vss.win32.Win32Services;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The registry
 * of the stand-in Windows host is the file registry.json in the host folder (the environment
 * variable WIN32_HOST_DIR, else /tmp/win32-host, as for the VSS stand-ins): each key, named by its
 * root and path such as "HKLM\SOFTWARE\Oracle", maps its value names to numbers (REG_DWORD) and
 * texts (REG_SZ). Key and value names compare ignoring case, as in the registry. Reading a key or
 * value that is missing throws IllegalStateException.
 */
public class WindowsRegistryService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Path file = Win32Services.HOST_DIR.resolve("registry.json");

    public boolean keyExists(WindowsRegistryRoot root, String keyPath) {
        return read().containsKey(key(root, keyPath));
    }

    public boolean valueExists(WindowsRegistryRoot root, String keyPath, String valueName) {
        Map<String, Object> values = read().get(key(root, keyPath));
        return values != null && values.containsKey(valueName);
    }

    /**
     * The names of the direct subkeys of the key.
     */
    public String[] getKeys(WindowsRegistryRoot root, String keyPath) {
        String prefix = key(root, keyPath) + "\\";
        return read().keySet().stream()
            .filter(k -> k.regionMatches(true, 0, prefix, 0, prefix.length()) && k.indexOf('\\', prefix.length()) < 0)
            .map(k -> k.substring(prefix.length()))
            .toArray(String[]::new);
    }

    public int getIntValue(WindowsRegistryRoot root, String keyPath, String valueName) {
        return ((Number) value(root, keyPath, valueName)).intValue();
    }

    public String getStringValue(WindowsRegistryRoot root, String keyPath, String valueName) {
        return (String) value(root, keyPath, valueName);
    }

    /**
     * Creates the subkey, and any key above it that is missing.
     */
    public synchronized void createKey(WindowsRegistryRoot root, String keyPath, String subKeyName) {
        Map<String, Map<String, Object>> registry = read();
        String name = key(root, keyPath) + "\\" + subKeyName;
        for (int end = name.indexOf('\\'); end >= 0; end = name.indexOf('\\', end + 1)) {
            registry.putIfAbsent(name.substring(0, end), values());
        }
        registry.putIfAbsent(name, values());
        write(registry);
    }

    public synchronized void setIntValue(WindowsRegistryRoot root, String keyPath, String valueName, int value) {
        setValue(root, keyPath, valueName, value);
    }

    public synchronized void setStringValue(WindowsRegistryRoot root, String keyPath, String valueName, String value) {
        setValue(root, keyPath, valueName, value);
    }

    private void setValue(WindowsRegistryRoot root, String keyPath, String valueName, Object value) {
        Map<String, Map<String, Object>> registry = read();
        Map<String, Object> values = registry.get(key(root, keyPath));
        if (values == null) {
            throw new IllegalStateException("registry key not found: " + key(root, keyPath));
        }
        values.put(valueName, value);
        write(registry);
    }

    private Object value(WindowsRegistryRoot root, String keyPath, String valueName) {
        Map<String, Object> values = read().get(key(root, keyPath));
        if (values == null || !values.containsKey(valueName)) {
            throw new IllegalStateException("registry value not found: " + key(root, keyPath) + "\\" + valueName);
        }
        return values.get(valueName);
    }

    private static String key(WindowsRegistryRoot root, String keyPath) {
        return root.name() + "\\" + keyPath;
    }

    private static Map<String, Object> values() {
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    private Map<String, Map<String, Object>> read() {
        Map<String, Map<String, Object>> registry = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (Files.exists(file)) {
            try {
                MAPPER.readValue(file.toFile(), new TypeReference<LinkedHashMap<String, Map<String, Object>>>() {})
                    .forEach((key, stored) -> {
                        Map<String, Object> values = values();
                        values.putAll(stored);
                        registry.put(key, values);
                    });
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return registry;
    }

    private void write(Map<String, Map<String, Object>> registry) {
        try {
            Files.createDirectories(file.getParent());
            MAPPER.writeValue(file.toFile(), registry);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
