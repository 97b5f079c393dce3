/*
 * Wraps a native VSS backup-components object and turns every failed HRESULT into an exception
 * from VssErrors, with a localized message taken from strRes. Asynchronous steps (gathering writer
 * metadata or status, preparing for backup, pre- and post-restore) wait on the returned VssAsync,
 * close it, log whether it was cancelled, and most set a flag. Later calls check those flags:
 * metadata and status reads need their gather step, and gathering status needs prepareForBackup or
 * preRestore first. startSnapshotSet creates at most one backup set, which keeps a reference back
 * to this object. close releases the set, writer status, writer metadata and then the native
 * object, each in a finally block.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.vss.VssBackupSet;
import com.jalvelio.vss.VssVolumeProvider;
import com.jalvelio.vss.VssWriterComponentId;
import com.jalvelio.vss.snapshot.VssSnapshot;
import com.jalvelio.vsstypes.VssBackupType;
import com.jalvelio.vsstypes.VssFileRestoreStatus;
import com.jalvelio.vsstypes.VssRestoreType;
import com.jalvelio.vsstypes.VssWriterId;
import com.google.common.base.Preconditions;
import com.sun.jna.platform.win32.W32Errors;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of IVssBackupComponents interface.
 */
class Win32VssBackupComponents implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssBackupComponents.class);

    /**
     * Supplies every log message and exception text, looked up by key and sometimes filled in with
     * MessageFormat.
     */
    private final StringResource strRes;
    private final Win32Services win32;
    /**
     * The native object that every method forwards to; it is not final because close sets it to
     * null after releasing it.
     */
    private VssBackupComponents backup;

    /**
     * If true then snapshot objects persist after releasing vss services.
     */
    private final boolean snapshotsPersist;
    /**
     * Set by startSnapshotSet and cleared by close; while it is non-null, a second
     * startSnapshotSet fails its state check.
     */
    private VssBackupSet snapshotSet;

    /**
     * Set by gatherWriterMetadata; the metadata getters read it, and close reads it to decide
     * whether to free the metadata.
     */
    private boolean writerMetadataGathered;
    /**
     * Set by gatherWriterStatus; the status getters need it, and close frees the status when it is
     * true.
     */
    private boolean writerStatusGathered;
    /**
     * Set by prepareForBackup or preRestore; gatherWriterStatus refuses to run unless at least one
     * of these is true.
     */
    private boolean preparedForBackup;
    private boolean preparedForRestore;

    public Win32VssBackupComponents(StringResource strRes, Win32Services win32,
                                    VssBackupComponents backup,
                                    boolean snapshotsPersist) {
        this.strRes = strRes;
        this.win32 = win32;
        this.backup = backup;
        this.snapshotsPersist = snapshotsPersist;
    }

    /**
     * W32Errors.FAILED treats any negative HRESULT as failure, so success codes, including
     * non-zero positive ones, return normally.
     */
    public void initializeForBackup() {
        int hr = backup.initializeForBackup();
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.initializeforbackup"), hr);
        }
    }

    /**
     * The XML string goes to the native call unchanged; a failure there becomes an exception
     * carrying the initializeforrestore message.
     */
    public void initializeForRestore(String xml){
        int hr = backup.initializeForRestore(xml);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.initializeforrestore"), hr);
        }
    }

    public void setBackupState(boolean selectComponents, boolean backupBootableSystemState,
                               VssBackupType backupType, boolean partialFileSupport) {
        int hr = backup.setBackupState(selectComponents,
                backupBootableSystemState, backupType, partialFileSupport);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.setbackupstate"), hr);
        }
    }

    /**
     * Starts the native gather, then blocks on the returned VssAsync until it finishes or the
     * token is cancelled.
     */
    public void gatherWriterMetadata(CancellationToken cancellationToken) {
        AtomicReference<VssAsync> out = new AtomicReference<>();
        int hr = backup.gatherWriterMetadata(out);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.gatherwritermetadata"), hr);
        }
        // try-with-resources closes the async handle even when waitAndCheck throws; the lambda
        // supplies the message used when the operation reports an error.
        try (VssAsync async = out.get()) {
            async.waitAndCheck(cancellationToken, error -> strRes.getString("vss.writer.metadata.gathering.failed"));
        }
        // Cancellation does not throw here; it is only logged, and the flag below is still set.
        if (cancellationToken.isCancelled()) {
            LOGGER.info(strRes.getString("vss.writer.metadata.gathering.cancelled"));
        } else {
            LOGGER.info(strRes.getString("vss.writer.metadata.gathering.successful"));
        }
        // Set after a cancelled wait as well, so the getters and close treat the metadata as
        // present.
        writerMetadataGathered = true;
    }

    /**
     * A cautious method to obtain writer metadata count, returns 0 if metadata hasn't been gathered.
     */
    public int getWriterMetadataCount() {
        if (!writerMetadataGathered) {
            return 0;
        }
        // The native call writes the count into this holder, which is read only after the HRESULT
        // check passes.
        AtomicInteger out = new AtomicInteger();
        int hr = backup.getWriterMetadataCount(out);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.getwritermetadatacount"), hr);
        }
        return out.get();
    }

    /**
     * Unlike getWriterMetadataCount, this throws IllegalStateException when metadata has not been
     * gathered, instead of returning a default.
     */
    public Win32VssWriterMetadata getWriterMetadata(int writerIndex) {
        if (!writerMetadataGathered) {
            throw new IllegalStateException(strRes.getString("vss.writer.metadata.has.not.been.gathered"));
        }
        AtomicReference<UUID> writerInstanceId = new AtomicReference<>();
        AtomicLong out = new AtomicLong();
        int hr = backup.getWriterMetadata(writerIndex, writerInstanceId, out);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.getwritermetadata"), hr);
        }
        // The value the native call wrote into the long holder goes into a
        // VssExamineWriterMetadata, which is then wrapped with strRes and win32 for callers.
        VssExamineWriterMetadata metadata = new VssExamineWriterMetadata(win32, out.get());
        return new Win32VssWriterMetadata(strRes, win32, metadata);
    }

    /**
     * Package-private; close calls it only when writerMetadataGathered is true.
     */
    void freeWriterMetadata() {
        int hr = backup.freeWriterMetaData();
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.freewritermetadata"), hr);
        }
    }

    /**
     * Checked before any native call, so calling this without first preparing for backup or
     * restore fails without touching VSS.
     */
    public void gatherWriterStatus(CancellationToken cancellationToken) {
        if (!preparedForBackup && !preparedForRestore) {
            throw new IllegalStateException(strRes.getString("vss.has.not.been.prepared"));
        }
        AtomicReference<VssAsync> out = new AtomicReference<>();
        int hr = backup.gatherWriterStatus(out);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.gatherwriterstatus"), hr);
        }
        // As with metadata, the async handle is closed whether the wait succeeds, fails or is
        // cancelled.
        try (VssAsync async = out.get()) {
            async.waitAndCheck(cancellationToken, error -> strRes.getString("vss.writer.status.gathering.failed"));
        }
        if (cancellationToken.isCancelled()) {
            LOGGER.info(strRes.getString("vss.writer.status.gathering.cancelled"));
        } else {
            LOGGER.info(strRes.getString("vss.writer.status.gathering.successful"));
        }
        // Set even when cancelled, which also makes close free the writer status.
        writerStatusGathered = true;
    }

    /**
     * Unlike getWriterMetadataCount, this throws IllegalStateException rather than returning 0
     * when the status has not been gathered.
     */
    public int getWriterStatusCount() {
        if (!writerStatusGathered) {
            throw new IllegalStateException("vss.writer.status.has.not.been.gathered");
        }
        AtomicInteger count = new AtomicInteger();
        int hr = backup.getWriterStatusCount(count);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.getwriterstatuscount"), hr);
        }
        return count.get();
    }

    /**
     * Returns whatever status object the native call placed in the holder for the given index.
     */
    public VssWriterStatus getWriterStatus(int writerIndex) {
        if (!writerStatusGathered) {
            throw new IllegalStateException("vss.writer.status.has.not.been.gathered");
        }
        AtomicReference<VssWriterStatus> writerStatus = new AtomicReference<>();
        int hr = backup.getWriterStatus(writerIndex, writerStatus);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.getwriterstatus"), hr);
        }
        return writerStatus.get();
    }

    /**
     * Package-private; close calls it only when writerStatusGathered is true.
     */
    void freeWriterStatus() {
        int hr = backup.freeWriterStatus();
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.freewriterstatus"), hr);
        }
    }

    public void setContext(VssSnapshotContext context) {
        int hr = backup.setContext(context);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.setcontext"), hr);
        }
    }

    /**
     * Joins the logical path and component name with a backslash for error messages; for example,
     * path Sys\Db and name Main give Sys\Db\Main, and with no path the result is just Main.
     */
    private String formatComponentPath(VssComponentInfo componentInfo) {
        return (componentInfo.getLogicalPath().isPresent() ? componentInfo.getLogicalPath().get() + "\\" : "")
                + componentInfo.getComponentName();
    }

    /**
     * All three arguments are null-checked up front; an absent logical path goes to the native
     * call as null.
     */
    public void setBackupOptions(UUID writerClassId, VssComponentInfo componentInfo, String backupOptions) {
        Preconditions.checkNotNull(writerClassId, "writerClassId");
        Preconditions.checkNotNull(componentInfo, "componentInfo");
        Preconditions.checkNotNull(backupOptions, "backupOptions");
        int hr = backup.setBackupOptions(
                writerClassId,
                componentInfo.getType(),
                componentInfo.getLogicalPath().orElse(null),
                componentInfo.getComponentName(),
                backupOptions
        );
        if (W32Errors.FAILED(hr)) {
            // The formatted component path is inserted into the localized message, so the
            // exception names the component that failed.
            throw VssErrors.resolveVSS(strRes, MessageFormat.format(strRes.getString("vssbackupcomponents.setbackupoptions"), formatComponentPath(componentInfo)), hr);
        }
    }

    /**
     * Mirrors setBackupOptions, sending restore options for the same component identification.
     */
    public void setRestoreOptions(UUID writerClassId, VssComponentInfo componentInfo, String restoreOptions) {
        Preconditions.checkNotNull(writerClassId, "writerClassId");
        Preconditions.checkNotNull(componentInfo, "componentInfo");
        Preconditions.checkNotNull(restoreOptions, "restoreOptions");
        int hr = backup.setRestoreOptions(
                writerClassId,
                componentInfo.getType(),
                componentInfo.getLogicalPath().orElse(null),
                componentInfo.getComponentName(),
                restoreOptions
        );
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, MessageFormat.format(strRes.getString("vssbackupcomponents.setrestoreoptions"), formatComponentPath(componentInfo)), hr);
        }
    }

    /**
     * The writer class id is taken from the component id; only the class id is passed, not the
     * instance id.
     */
    public void setFileRestoreStatus(VssWriterComponentId componentId, VssFileRestoreStatus status) {
        Preconditions.checkNotNull(componentId, "componentInfo");
        Preconditions.checkNotNull(status, "status");
        int hr = backup.setFileRestoreStatus(
                componentId.getWriterId().getClassId(),
                componentId.getType(),
                componentId.getLogicalPath().orElse(null),
                componentId.getName(),
                status
        );
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, MessageFormat.format(strRes.getString("vssbackupcomponents.setfilerestorestatus"), componentId), hr);
        }
    }

    /**
     * Passes the restore type through after a null check.
     */
    public void setRestoreState(VssRestoreType type) {
        Preconditions.checkNotNull(type, "type");
        int hr = backup.setRestoreState(type);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.setrestorestate"), hr);
        }
    }

    /**
     * Identifies the component by writer class id, type, optional logical path and name; the
     * component id's string form is placed in any error message.
     */
    public void setSelectedForRestore(VssWriterComponentId component, boolean selectedForRestore) {
        Preconditions.checkNotNull(component, "component");
        int hr = backup.setSelectedForRestore(
                component.getWriterId().getClassId(),
                component.getType(),
                component.getLogicalPath().orElse(null),
                component.getName(),
                selectedForRestore
        );
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, MessageFormat.format(strRes.getString("vssbackupcomponents.setselectedforrestore"), component), hr);
        }
    }

    /**
     * Unlike setSelectedForRestore, this passes both the writer class id and the instance id.
     */
    public void setBackupSucceeded(VssWriterComponentId componentId, boolean succeeded) {
        Preconditions.checkNotNull(componentId, "componentId");
        VssWriterId writerId = componentId.getWriterId();
        int hr = backup.setBackupSucceeded(
                writerId.getClassId(),
                writerId.getInstanceId(),
                componentId.getType(),
                componentId.getLogicalPath().orElse(null),
                componentId.getName(),
                succeeded
        );
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, MessageFormat.format(strRes.getString("vssbackupcomponents.setbackupsucceeded"), componentId), hr);
        }
    }

    /**
     * Returns the VssAsync without waiting on it, so the caller must wait on it and close it,
     * unlike the gather and prepare methods.
     */
    public VssAsync backupComplete() {
        AtomicReference<VssAsync> out = new AtomicReference<>();
        int hr = backup.backupComplete(out);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.backupcomplete"), hr);
        }
        return out.get();
    }

    /**
     * Passes both writer ids, the type, the logical path or null, and the name to the native call.
     */
    public void addComponent(VssWriterComponentId component) {
        Preconditions.checkNotNull(component, "component");
        VssWriterId writerId = component.getWriterId();
        int hr = backup.addComponent(
                writerId.getClassId(),
                writerId.getInstanceId(),
                component.getType(),
                component.getLogicalPath().orElse(null),
                component.getName()
        );
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, MessageFormat.format(strRes.getString("vssbackupcomponents.addcomponent"), component), hr);
        }
    }

    /**
     * Passes the array straight to the native enableWriterClasses.
     */
    public void enableWriters(UUID[] writersToEnable) {
        int hr = backup.enableWriterClasses(writersToEnable);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.enablewriterclasses"), hr);
        }
    }

    /**
     * Returns the count the native call wrote; there is no flag check, unlike the metadata and
     * status counts.
     */
    public int getWriterComponentsCount() {
        AtomicInteger countOut = new AtomicInteger();
        int hr = backup.getWriterComponentsCount(countOut);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.getwritercomponentscount"), hr);
        }
        return countOut.get();
    }

    /**
     * The long the native call writes for the index is wrapped in VssWriterComponentsExt and then
     * in Win32VssWriterComponents.
     */
    public Win32VssWriterComponents getWriterComponents(int index) {
        AtomicLong componentsOut = new AtomicLong();
        int hr = backup.getWriterComponents(index, componentsOut);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.getwritercomponents"), hr);
        }
        VssWriterComponentsExt componentsExt = new VssWriterComponentsExt(componentsOut.get());
        return new Win32VssWriterComponents(strRes, win32, componentsExt);
    }


    /**
     * Fails its state check if a set already exists; otherwise it asks VSS for a new set id and
     * builds the Java-side set around it.
     */
    VssBackupSet startSnapshotSet(boolean writersEnabled, List<VssWriterComponentId> components,
                                  VssVolumeProvider vssVolumeProvider, IssueHandler issueHandler,
                                  BiConsumer<UUID,Map<String, VssSnapshot>> snapshotsInfoConsumer) {
        Preconditions.checkState(snapshotSet == null, "only one snapshot set currently supported");
        AtomicReference<UUID> snapshotSetId = new AtomicReference<>(null);
        int hr = backup.startSnapshotSet(snapshotSetId);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.startsnapshotset"), hr);
        }
        // This local shadows the field; the plain set receives this object, the persistence
        // setting, the volume provider and the callback for snapshot details.
        Win32VssBackupSet snapshotSet = new Win32VssBackupSet(strRes, win32, this, snapshotSetId.get(), snapshotsPersist, vssVolumeProvider, snapshotsInfoConsumer);
        // When writers are enabled, the plain set is wrapped together with the component list and
        // issue handler; only the outer object is stored and returned.
        this.snapshotSet = writersEnabled
                ? new Win32VssBackupSetWithWriters(strRes, issueHandler, this, snapshotSet, components, vssVolumeProvider)
                : snapshotSet;
        return this.snapshotSet;
    }

    /**
     * Besides waiting on the native preparation, this sets preparedForBackup, which
     * gatherWriterStatus needs.
     */
    public void prepareForBackup(CancellationToken cancellationToken) {
        AtomicReference<VssAsync> out = new AtomicReference<>();
        int hr = backup.prepareForBackup(out);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.prepareforbackup"), hr);
        }
        try (VssAsync async = out.get()) {
            async.waitAndCheck(cancellationToken, err -> strRes.getString("vss.prepare.for.backup.failed"));
        }
        if (cancellationToken.isCancelled()) {
            LOGGER.info(strRes.getString("vss.prepare.for.backup.cancelled"));
        } else {
            LOGGER.info(strRes.getString("vss.prepare.for.backup.successful"));
        }
        preparedForBackup = true;
    }

    /**
     * Sets preparedForRestore, the restore-side condition that allows gatherWriterStatus.
     */
    public void preRestore(CancellationToken cancellationToken) {
        AtomicReference<VssAsync> out = new AtomicReference<>();
        int hr = backup.preRestore(out);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.prerestore"), hr);
        }
        try (VssAsync async = out.get()) {
            async.waitAndCheck(cancellationToken, err -> strRes.getString("vss.prerestore.failed"));
        }
        if (cancellationToken.isCancelled()) {
            LOGGER.info(strRes.getString("vss.prerestore.cancelled"));
        } else {
            LOGGER.info(strRes.getString("vss.prerestore.successful"));
        }
        preparedForRestore = true;
    }

    /**
     * Waits and logs like preRestore but sets no flag.
     */
    public void postRestore(CancellationToken cancellationToken) {
        AtomicReference<VssAsync> out = new AtomicReference<>();
        int hr = backup.postRestore(out);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.postrestore"), hr);
        }
        try (VssAsync async = out.get()) {
            async.waitAndCheck(cancellationToken, err -> strRes.getString("vss.postrestore.failed"));
        }
        if (cancellationToken.isCancelled()) {
            LOGGER.info(strRes.getString("vss.postrestore.cancelled"));
        } else {
            LOGGER.info(strRes.getString("vss.postrestore.successful"));
        }
    }

    /**
     * Returns the native supported answer; two specific failure codes give false with a debug log
     * instead of an exception.
     */
    public boolean isVolumeSupported(String volumeName) {
        AtomicBoolean supported = new AtomicBoolean();
        int hr = backup.isVolumeSupported(volumeName, supported);
        if (W32Errors.FAILED(hr)) {
            String msg = MessageFormat.format(strRes.getString("vssbackupcomponents.isvolumesupported"), volumeName);
            // these two result codes are logged and answered with "false" instead of throwing an error
            if (hr == -2147212536 || hr == -2147212500) {
                // The message, reason text and code are formatted together and logged at debug
                // level only.
                LOGGER.debug(VssErrors.format(strRes, msg, VssErrors.reason(strRes, hr), hr));
                return false;
            } else {
                throw VssErrors.resolveVSS(strRes, msg, hr);
            }
        }
        return supported.get();
    }

    /**
     * Both ids must have the same component type. The subcomponent must have a logical path,
     * because Optional.get throws NoSuchElementException when it is absent. The final native
     * argument is always false.
     */
    public void addRestoreSubComponent(UUID writerClassId, VssWriterComponentId componentId, VssWriterComponentId subComponentId) {
        Preconditions.checkArgument(componentId.getType() == subComponentId.getType(), "component types mismatch (vss documentation unclear on which component type to use)");
        int hr = backup.addRestoreSubComponent(writerClassId, componentId.getType(), componentId.getLogicalPath().orElse(null),
                componentId.getName(), subComponentId.getLogicalPath().get(), subComponentId.getName(), false);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, MessageFormat.format(strRes.getString("vssbackupcomponents.addrestoresubcomponent"), subComponentId), hr);
        }
    }

    /**
     * Returns a Win32VssSnapshot that holds the native backup object, the volume name and the
     * snapshot id VSS assigned.
     */
    public Win32VssSnapshot addToSnapshotSet(String volumeName, UUID providerId) {
        AtomicReference<UUID> snapshotId = new AtomicReference<>(null);
        int hr = backup.addToSnapshotSet(volumeName, providerId, snapshotId);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, MessageFormat.format(strRes.getString("vssbackupcomponents.addtosnapshotset"), volumeName), hr);
        }
        return new Win32VssSnapshot(strRes, backup, volumeName, snapshotId.get());
    }

    /**
     * Like backupComplete, this hands back the unwaited VssAsync for the caller to wait on and
     * close.
     */
    public VssAsync doSnapshotSet() {
        AtomicReference<VssAsync> out = new AtomicReference<>();
        int hr = backup.doSnapshotSet(out);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.dosnapshotset"), hr);
        }
        return out.get();
    }

    /**
     * Forwards the abort; any failure is thrown with the abortbackup message.
     */
    public void abortBackup() {
        int hr = backup.abortBackup();
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.abortbackup"), hr);
        }
    }

    /**
     * Deletes by snapshot-set object type, so every snapshot in the set with this id is targeted,
     * with false as the flag argument.
     */
    public void deleteSnapshots(UUID snapshotSetId) {
        AtomicInteger deletedSnapshotCount = new AtomicInteger();
        AtomicReference<UUID> nonDeletedSnapshotID = new AtomicReference<>();
        int hr = backup.deleteSnapshots(snapshotSetId, VssObjectType.VSS_OBJECT_SNAPSHOT_SET,
                false, deletedSnapshotCount, nonDeletedSnapshotID);
        if (W32Errors.FAILED(hr)) {
            // this result code is only logged, not thrown
            if (hr == -2147212536) {
                LOGGER.debug(VssErrors.format(strRes, strRes.getString("vssbackupcomponents.deletesnapshots"), VssErrors.reason(strRes, hr), hr));
            } else {
                throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.deletesnapshots"), hr);
            }
        }
    }

    /**
     * The string the native call writes is wrapped with Optional.of, which throws
     * NullPointerException if that string is null.
     */
    public Optional<String> saveAsXML() {
        AtomicReference<String> xmlOut = new AtomicReference<>();
        int hr = backup.saveAsXML(xmlOut);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.saveasxml"), hr);
        }
        return Optional.of(xmlOut.get());
    }

    /**
     * Queries provider objects; the caller receives the enumeration the native call produced.
     */
    public VssEnumObject getProviders() {
        AtomicReference<VssEnumObject> enumOut = new AtomicReference<>();
        int hr = backup.query(VssObjectType.VSS_OBJECT_PROVIDER, enumOut);
        if (W32Errors.FAILED(hr)) throw VssErrors.resolveVSS(strRes, strRes.getString("vssbackupcomponents.queryproviders"), hr);
        return enumOut.get();
    }

    /**
     * Null when no snapshot has the id; any other failure is thrown.
     */
    public VssSnapshotProperties getSnapshotProperties(UUID uuid) {
        AtomicReference<VssSnapshotProperties> properties = new AtomicReference<>();
        int hr = backup.getSnapshotProperties(uuid, properties);
        // The tolerated code is the same one isVolumeSupported and deleteSnapshots handle
        // specially; here it leaves the holder empty, so null is returned.
        if (W32Errors.FAILED(hr) && hr != -2147212536) {
            throw VssErrors.resolveVSS(strRes, MessageFormat.format(strRes.getString("vssbackupcomponents.getsnapshotproperties"), uuid), hr);
        }
        return properties.get();
    }

    @Override
    public void close() {
        // Nested finally blocks make sure each later cleanup step runs even when an earlier one
        // throws, in this order: snapshot set, writer status, writer metadata, native object.
        try {
            try {
                try {
                    if (snapshotSet != null) {
                        try {
                            LOGGER.debug("Releasing VSS snapshot set.");
                            snapshotSet.close();
                        } finally {
                            // Cleared even if closing the set throws, so a repeated close does not
                            // try to close the same set again.
                            snapshotSet = null;
                        }
                    }
                } finally {
                    if (writerStatusGathered) {
                        LOGGER.debug("Freeing VSS writer status.");
                        freeWriterStatus();
                    }
                }
            } finally {
                if (writerMetadataGathered) {
                    LOGGER.debug("Freeing VSS writer metadata.");
                    freeWriterMetadata();
                }
            }
        } finally {
            try {
                LOGGER.debug("Releasing VSS backup components.");
                if (backup != null) {
                    // release returns the remaining reference count, which is only logged and
                    // expected to be zero.
                    int count = backup.release();
                    LOGGER.debug("COM handle released, remaining references {} should be zero.", count);
                }
            } finally {
                // Nulled in a finally block, so a later close skips the release, even if the
                // earlier release attempt threw.
                backup = null;
            }
        }
    }
}
