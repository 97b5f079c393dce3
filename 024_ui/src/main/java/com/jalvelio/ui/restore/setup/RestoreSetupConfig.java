package com.jalvelio.ui.restore.setup;

import org.springframework.context.annotation.Configuration;

/**
 * The restore setup screen's configuration. It gives no beans yet: the restore setup, with the
 * controller that only this package can build, comes with the restore run.
 */
@Configuration
public class RestoreSetupConfig {
}
