package com.jalvelio.ui.settings;

import com.jalvelio.ui.RestService;

import java.util.Collections;
import java.util.Map;

/**
 * The service's settings as the UI reads and writes them: every read asks the service's
 * "settings" call for the stored values, every write stores one key through it. A key that was
 * never stored reads as null (false for a boolean); writing null removes the key.
 */
public class UiSettings {

    private final RestService restService;

    public UiSettings(RestService restService) {
        this.restService = restService;
    }

    @SuppressWarnings("unchecked")
    public String getString(String key) {
        // Every read fetches the whole stored map; the raw Map is taken as holding strings.
        Map<String, String> values = restService.getForObject("settings", Map.class);
        return values.get(key);
    }

    public void setString(String key, String value) {
        store(Collections.singletonMap(key, value));
    }

    /**
     * Stores the values through the service in one call; a null value removes its key.
     */
    protected void store(Map<String, String> values) {
        restService.put("settings", values);
    }

    /**
     * True when a profile fixes the key. The service's settings come from its own store only, which
     * no profile fixes, so no key is profiled.
     */
    public boolean isProfiled(String key) {
        // Always false here.
        return false;
    }

    public boolean getBoolean(String key) {
        // A missing key, or any text other than "true" in any letter case, reads as false.
        return Boolean.parseBoolean(getString(key));
    }

    public void setBoolean(String key, boolean value) {
        // Stored as "true" or "false".
        setString(key, String.valueOf(value));
    }

    /**
     * The enum constant of the stored name, null while the key is not stored.
     */
    public <E extends Enum<E>> E getEnum(String key, Class<E> enumType) {
        String value = getString(key);
        // Enum.valueOf throws IllegalArgumentException when the stored name matches no constant of
        // the type.
        return value == null ? null : Enum.valueOf(enumType, value);
    }

    public void setEnum(String key, Enum<?> value) {
        // A null enum removes the key.
        setString(key, value == null ? null : value.name());
    }
}
