package com.jalvelio.ui.settings;

import com.jalvelio.ui.RestService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The UI's view of the service's settings. The bean is not named "uiSettings": that name holds the
 * UI's own application settings.
 */
@Configuration
public class UiSettingsConfig {

    /**
     * The bean takes its name from the method, serviceSettings, so injection by name must use
     * that.
     */
    @Bean
    UiSettings serviceSettings(RestService restService) {
        return new UiSettings(restService);
    }
}
