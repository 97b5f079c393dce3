/*
 * Exposes the SettingStore to the UI: GET returns all stored settings as a string map, and PUT
 * writes a batch of values and then publishes one SettingsChangedEvent carrying the store, so
 * listening beans can read the new values.
 */
package com.jalvelio.service;

import com.jalvelio.common.SettingsChangedEvent;
import com.jalvelio.settings.SettingStore;

import java.io.IOException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The UI's reads and writes of the service's settings.
 */
@RestController
public class SettingsController {

    private final SettingStore settingStore;
    private final ApplicationEventPublisher eventPublisher;

    @Autowired
    public SettingsController(SettingStore settingStore, ApplicationEventPublisher eventPublisher) {
        this.settingStore = settingStore;
        this.eventPublisher = eventPublisher;
    }

    @GetMapping("settings")
    public Map<String, String> getSettings() {
        return settingStore.getAll();
    }

    /**
     * Stores each value; a null value removes its key. The service's listeners then see the new
     * settings.
     */
    @PutMapping("settings")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void putSettings(@RequestBody Map<String, String> settings) throws IOException {
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            // Keys are written one at a time; if one write throws IOException the loop stops, the
            // earlier keys stay written and no event is published.
            settingStore.setString(setting.getKey(), setting.getValue());
        }
        // Published once per request, after all writes, so listeners see the whole batch.
        eventPublisher.publishEvent(new SettingsChangedEvent(settingStore));
    }
}
