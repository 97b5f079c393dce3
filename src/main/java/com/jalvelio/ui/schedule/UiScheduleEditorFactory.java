package com.jalvelio.ui.schedule;

import org.springframework.stereotype.Component;

/**
 * Makes the editor of the backup schedule.
 */
@Component
public class UiScheduleEditorFactory {
}
