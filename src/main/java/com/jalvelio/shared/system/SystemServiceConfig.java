package com.jalvelio.shared.system;

import org.springframework.context.annotation.Configuration;

/**
 * The system services a program imports. The UI uses none yet.
 */
@Configuration
public class SystemServiceConfig {
}
