package com.jalvelio.ui.settings;

import org.springframework.stereotype.Component;

/**
 * Whether the instant data service is installed for file system restores, a setting the advanced page takes.
 */
@Component
public class UiInstantDataServiceInstallFSRBackupSetting {
}
