/*
 * Registers two monitors of the same class: one follows service tasks whose ids start with
 * "backup-", the other those starting with "restore-". Each registers itself on the shared event
 * bus when it is constructed.
 */
package com.jalvelio.ui.tasks.background;

import com.jalvelio.ui.RestService;
import com.google.common.eventbus.EventBus;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The watchers of the service's backups and restores that the status label asks.
 */
@Configuration
public class BackgroundTaskConfig {

    @Bean
    BackgroundTaskMonitorService backupTaskMonitorService(RestService restService, EventBus eventBus) {
        return new ServiceTaskMonitorService(restService, eventBus, "backup");
    }

    @Bean
    BackgroundTaskMonitorService restoreTaskMonitorService(RestService restService, EventBus eventBus) {
        return new ServiceTaskMonitorService(restService, eventBus, "restore");
    }
}
