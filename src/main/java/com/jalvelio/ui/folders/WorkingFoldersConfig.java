package com.jalvelio.ui.folders;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The UI's working folder editors, used by the pages of the options dialog.
 */
@Configuration
public class WorkingFoldersConfig {

    /**
     * One editor and one factory serve all the pages; each page builds its own model from the
     * factory.
     */
    @Bean
    ChangeFileLocationEditor changeFileLocationEditor() {
        return new ChangeFileLocationEditor();
    }

    @Bean
    WorkingFoldersModelFactory workingFoldersModelFactory() {
        return new WorkingFoldersModelFactory();
    }
}
