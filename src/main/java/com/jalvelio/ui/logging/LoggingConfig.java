package com.jalvelio.ui.logging;

import org.springframework.context.annotation.Configuration;

/**
 * The UI's logging screens. They give no beans yet: the logging page comes with the options
 * dialog.
 */
@Configuration
public class LoggingConfig {
}
