package com.jalvelio.ui.options.pages;

import org.springframework.stereotype.Component;

/**
 * The model of the backup schedule page.
 */
@Component
public class BackupScheduleUiModel {
}
