/*
 * Registers the WindowsImageBackupService bean only when WindowsCondition matches; elsewhere there
 * is no such bean, and WibController reports Windows Image Backup as unsupported.
 */
package com.jalvelio.service;

import com.jalvelio.config.WindowsCondition;
import com.jalvelio.registry.win32.WindowsRegistryService;
import com.jalvelio.vss.win32.Win32Services;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

/**
 * Windows Image Backup, which only Windows has.
 */
@Configuration
@Conditional(WindowsCondition.class)
public class WibConfig {

    @Bean
    WindowsImageBackupService windowsImageBackupService() {
        return new WindowsImageBackupService(Win32Services.INSTANCE, new WindowsRegistryService());
    }
}
