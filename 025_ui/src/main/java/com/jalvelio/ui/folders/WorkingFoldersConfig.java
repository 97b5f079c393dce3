package com.jalvelio.ui.folders;

import org.springframework.context.annotation.Configuration;

/**
 * The UI's working folder editors. They give no beans yet: the pages that change the folders come
 * with the options dialog.
 */
@Configuration
public class WorkingFoldersConfig {
}
