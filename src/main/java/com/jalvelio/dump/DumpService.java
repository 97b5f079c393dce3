package com.jalvelio.dump;

import com.jalvelio.backup.BackupDate;
import com.jalvelio.backup.BackupInfo;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.FileRedirectTracker;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.common.meta.MetaDataItem;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.settings.SettingStore;
import com.talrotro.telemetry.TelemetrySession;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A feature that dumps data of another program to files before a backup run reads the files.
 */
public interface DumpService {

    /**
     * Dumps the feature's selection for the backup run of the given date. Issues go to the
     * handler; the metadata items the dump wants stored with the backup are added to the set.
     */
    Dump dump(StringResource strRes,
              SettingStore store,
              StorageSystem storageSystem,
              CancellationToken cancellationToken,
              TelemetrySession telemetrySession,
              IssueHandler issueHandler,
              Set<MetaDataItem> metaDataItemSet,
              BackupDate currentBackupDate,
              Optional<BackupInfo> lastBackupInfo,
              Map<String, String> paramsMap,
              FileRedirectTracker fileRedirectTracker);

    /**
     * The status text shown while the feature dumps.
     */
    String status(StringResource strRes);
}
