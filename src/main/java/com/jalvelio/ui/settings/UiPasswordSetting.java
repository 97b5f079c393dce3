package com.jalvelio.ui.settings;

import org.springframework.stereotype.Component;

/**
 * The password setting the backup account page takes.
 */
@Component
public class UiPasswordSetting {
}
