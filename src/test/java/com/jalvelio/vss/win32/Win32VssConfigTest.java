/*
 * Starts a Spring context from Win32VssConfig, WindowsEventLogConfig and UwpNetworkService and
 * checks that no bean of the three types is made off Windows.
 */
package com.jalvelio.vss.win32;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.messages.eventlog.WindowsEventLogConfig;
import com.talrotro.network.uwp.UwpNetworkService;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The Windows beans are made only on Windows, which this machine is not.
 */
class Win32VssConfigTest {

    @Test
    void noWindowsBeansOffWindows() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Win32VssConfig.class,
            WindowsEventLogConfig.class, UwpNetworkService.class)) {
            // The sum of the three name counts is zero only if every count is zero.
            assertEquals(0, context.getBeanNamesForType(Win32VolumeShadowCopyService.class).length
                + context.getBeanNamesForType(WindowsEventLogConfig.class).length
                + context.getBeanNamesForType(UwpNetworkService.class).length);
        }
    }
}
