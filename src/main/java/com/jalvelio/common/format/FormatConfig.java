/*
 * Registers a ByteSizeFormatter and a CoarseElapsedTimeFormatter as Spring beans, each made with
 * its no-argument constructor.
 */
package com.jalvelio.common.format;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The formatters that importing configurations do not build themselves.
 */
@Configuration
public class FormatConfig {

    /**
     * Spring names each bean after its method, even when the method is package-private.
     */
    @Bean
    ByteSizeFormatter byteSizeFormatter() {
        return new ByteSizeFormatter();
    }

    @Bean
    CoarseElapsedTimeFormatter coarseElapsedTimeFormatter() {
        return new CoarseElapsedTimeFormatter();
    }
}
