package com.jalvelio.ui.settings;

import com.jalvelio.ui.RestService;

import java.util.HashMap;
import java.util.Map;

/**
 * The service's settings as the options dialog edits them: writes are kept until commit, which
 * stores them through the service's settings call at once; reads see the kept writes first.
 */
public class UiSettingsTransaction extends UiSettings {

    /**
     * A null value is kept as a change as well and stands for a removal.
     */
    private final Map<String, String> changes = new HashMap<>();

    public UiSettingsTransaction(RestService restService) {
        super(restService);
    }

    @Override
    public synchronized String getString(String key) {
        // containsKey, not a null check, so a kept removal reads as null without asking the
        // service.
        return changes.containsKey(key) ? changes.get(key) : super.getString(key);
    }

    @Override
    public synchronized void setString(String key, String value) {
        changes.put(key, value);
    }

    /**
     * Stores the kept writes; a null value removes its key.
     */
    public synchronized void commit() {
        if (!changes.isEmpty()) {
            // A copy is stored so that clearing afterwards cannot empty the map handed over; the
            // kept writes are cleared only after store returns.
            store(new HashMap<>(changes));
            changes.clear();
        }
    }
}
