package com.jalvelio.system.linux;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.system.OsVersion;
import com.jalvelio.config.LinuxCondition;

import java.io.IOException;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

/**
 * The operating system information of a Linux machine, read from its release files.
 */
@Configuration
@Conditional(LinuxCondition.class)
public class LinuxSystemConfig {

    /**
     * The version is the distribution's own, os-release's VERSION_ID (such as "22.04").
     */
    @Bean
    public LinuxInfoSupplier linuxInfoSupplier(StringResource strRes) {
        return new LinuxInfoSupplier(() -> new OsVersion(LinuxReleaseInfoReader.readFromOsRelease("VERSION_ID")
            .orElseThrow(() -> new IOException("os-release names no VERSION_ID"))), strRes);
    }

    @Bean
    public LinuxFsbSystemInfoSupplier linuxFsbSystemInfoSupplier(LinuxInfoSupplier linuxInfoSupplier) {
        return new LinuxFsbSystemInfoSupplier(linuxInfoSupplier);
    }
}
