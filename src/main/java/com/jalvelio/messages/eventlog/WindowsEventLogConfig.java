package com.jalvelio.messages.eventlog;

import com.jalvelio.config.WindowsCondition;
import com.jalvelio.messages.TaskMessengerFactory;
import com.jalvelio.registry.win32.WindowsRegistryService;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Kernel32;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

/**
 * On Windows, the service reports the events of its tasks to the Application event log, as the
 * source "Talrotro Pro ESE", with the texts of messages.dll from the program's folder.
 */
@Configuration
@Conditional(WindowsCondition.class)
public class WindowsEventLogConfig {

    @Bean
    WindowsRegistryService windowsRegistryService() {
        return new WindowsRegistryService();
    }

    @Bean
    WindowsEventLogWriterService windowsEventLogWriterService(WindowsRegistryService registryService) throws URISyntaxException {
        // toURI decodes the code source location into a path; its parent is the folder holding the
        // jar or class folder this class was loaded from.
        Path programDir = Paths.get(WindowsEventLogConfig.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            .getParent();
        // This source name is the one WindowsEventLogCaptureService skips as its own entries, so
        // changing one means changing the other.
        return WindowsEventLogWriterService.create(registryService, "Application", "Talrotro Pro ESE", Advapi32.INSTANCE,
            Kernel32.INSTANCE, programDir);
    }

    /**
     * Each task gets the event log messenger among its messengers.
     */
    @Bean
    TaskMessengerFactory windowsEventLogMessengerFactory(WindowsEventLogWriterService writerService) {
        // Every task shares this one messenger, since singleton returns the same object on each
        // create.
        return TaskMessengerFactory.singleton(new WindowsEventLogMessengerService(writerService));
    }
}
