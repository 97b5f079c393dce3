/*
 * Holds the services and backup state for one dump run: strings, settings, storage, cancellation,
 * issue reporting, metadata, the current backup date, any previous backup info, parameters, tree
 * paths and file access. It has no behaviour beyond returning what it was given. DumpCloser reads
 * its string resources and file service to log messages and resolve script templates.
 */
package com.jalvelio.orarman.backup;

import com.jalvelio.backup.BackupDate;
import com.jalvelio.backup.BackupInfo;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.common.meta.MetaDataItem;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.settings.SettingStore;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class DumpContext {
    private final StringResource strRes;
    private final SettingStore store;
    private final StorageSystem storageSystem;
    private final CancellationToken cancellationToken;
    private final IssueHandler issueHandler;
    private final Set<MetaDataItem> metaDataItemSet;
    private final BackupDate currentBackupDate;
    /**
     * Kept as an Optional so that callers test for a previous backup's presence instead of
     * checking for null.
     */
    private final Optional<BackupInfo> lastBackupInfo;
    private final Map<String, String> paramsMap;
    private final TreePathFactory treePathFactory;
    private final FileService fileService;

    /**
     * Each argument is stored exactly as passed, with no null checks and no defensive copies of
     * the set or the map.
     */
    public DumpContext(
            StringResource strRes,
            SettingStore store,
            StorageSystem storageSystem,
            CancellationToken cancellationToken,
            IssueHandler issueHandler,
            Set<MetaDataItem> metaDataItemSet,
            BackupDate currentBackupDate,
            Optional<BackupInfo> lastBackupInfo,
            Map<String, String> paramsMap,
            TreePathFactory treePathFactory,
            FileService fileService) {
        this.strRes = strRes;
        this.store = store;
        this.storageSystem = storageSystem;
        this.cancellationToken = cancellationToken;
        this.issueHandler = issueHandler;
        this.metaDataItemSet = metaDataItemSet;
        this.currentBackupDate = currentBackupDate;
        this.lastBackupInfo = lastBackupInfo;
        this.paramsMap = paramsMap;
        this.treePathFactory = treePathFactory;
        this.fileService = fileService;

    }

    public StringResource getStrRes() {
        return strRes;
    }

    public SettingStore getStore() {
        return store;
    }

    public StorageSystem getStorageSystem() {
        return storageSystem;
    }

    public CancellationToken getCancellationToken() {
        return cancellationToken;
    }

    public IssueHandler getIssueHandler() {
        return issueHandler;
    }

    /**
     * Returns the same set instance that was passed in, so any changes made through it are seen by
     * every holder of this context.
     */
    public Set<MetaDataItem> getMetaDataItemSet() {
        return metaDataItemSet;
    }

    public BackupDate getCurrentBackupDate() {
        return currentBackupDate;
    }

    public Optional<BackupInfo> getLastBackupInfo() {
        return lastBackupInfo;
    }

    /**
     * Returns the live map given to the constructor; entries a caller adds or removes are visible
     * to all other users of this context.
     */
    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    public TreePathFactory getTreePathFactory() {
        return treePathFactory;
    }

    /**
     * DumpCloser passes this service both to the RmanInvoker and to the ScriptTemplateResolver
     * that loads the cleanup script.
     */
    public FileService getFileService() {
        return fileService;
    }
}
