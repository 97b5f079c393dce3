/*
 * Wraps a Win32VssBackupSet with VSS writer coordination, using a backup-components object it
 * shares with that set. The start method prepares the writers for backup and checks their status.
 * It then has the wrapped set create the snapshots, checks the status again, and rejects included
 * components that use partial files or alternate location mappings. Volume, snapshot, XML, abort
 * and close calls pass through to the wrapped set, while setBackupSucceeded and done go to the
 * shared backup object. Cancellation is checked after each step, and a cancelled start returns
 * without throwing.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.CancellationSource;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.FileRedirectTracker;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.Issue;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.scan.Volume;
import com.jalvelio.vss.VssBackupSet;
import com.jalvelio.vss.VssProvider;
import com.jalvelio.vss.VssUnsupportedFeatureException;
import com.jalvelio.vss.VssVolumeProvider;
import com.jalvelio.vss.VssWriterComponentId;
import com.jalvelio.vss.snapshot.VssSnapshot;
import com.jalvelio.vsstypes.VssException;
import com.jalvelio.vsstypes.VssWriterId;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Win32VssBackupSetWithWriters implements VssBackupSet
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssBackupSetWithWriters.class);

    private final Win32VssBackupSet snapshotSet;
    /**
     * The explicitly included writer components; they limit status checks and feature checks to
     * writers and components that take part in the backup.
     */
    private final List<VssWriterComponentId> components;
    private final StringResource strRes;
    private final IssueHandler issueHandler;
    private final Win32VssBackupComponents backup;

    private final VssErrorSupport errorSupport;
    private final VssVolumeProvider vssVolumeProvider;

    Win32VssBackupSetWithWriters(
        StringResource strRes,
        IssueHandler issueHandler,
        Win32VssBackupComponents backup,
        Win32VssBackupSet snapshotSet,
        List<VssWriterComponentId> components,
        VssVolumeProvider vssVolumeProvider)
    {
        super();

        this.strRes = strRes;
        this.issueHandler = issueHandler;
        this.backup = backup;
        this.snapshotSet = snapshotSet;
        this.components = components;
        this.errorSupport = new VssErrorSupport(strRes);
        this.vssVolumeProvider = vssVolumeProvider;
    }

    /**
     * Gathers fresh writer statuses and returns false without reporting anything if the token is
     * cancelled. Otherwise it reports every participating writer whose state is neither stable nor
     * allowedBadState, rather than stopping at the first one. Passing VSS_WS_STABLE as
     * allowedBadState means that only stable writers pass.
     */
    boolean checkWriterStatus(
        VssWriterState allowedBadState,
        CancellationToken cancellationToken,
        IssueHandler issueHandler,
        String errorKey)
    {
        backup.gatherWriterStatus(cancellationToken);

        if (cancellationToken.isCancelled())
        {
            return false;
        }

        boolean success = true;
        {
            for (int i = 0; i < backup.getWriterStatusCount(); ++i)
            {
                final VssWriterStatus status = backup.getWriterStatus(i);
                // A writer that is not participating is ignored, even when it is in a bad state.
                if (status.getWriterState() != VssWriterState.VSS_WS_STABLE &&
                    status.getWriterState() != allowedBadState &&
                    isWriterInstanceParticipatingInBackup(status.getWriterId()))
                {
                    success = false;
                    final Issue issue = errorSupport.newWriterStatusError(status, errorKey);
                    LOGGER.error(issue.format(strRes));
                    issueHandler.handle(issue);
                }
            }
        }

        return success;
    }

    /**
     * Matches on writer id only, with a linear scan over the included components.
     */
    private boolean isWriterInstanceParticipatingInBackup(VssWriterId writerId)
    {
        for (VssWriterComponentId component : components)
        {
            if (component.getWriterId().equals(writerId))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    public boolean isPersistent()
    {
        return snapshotSet.isPersistent();
    }

    public UUID getId()
    {
        return snapshotSet.getId();
    }

    public Iterable<VssWriterComponentId> getExplicitlyIncludedComponents()
    {
        return components;
    }

    public void start(CancellationToken cancellationToken)
    {
        backup.prepareForBackup(cancellationToken);
        if (cancellationToken.isCancelled())
        {
            return;
        }

        // Before snapshot creation, only stable writers are accepted.
        if (!checkWriterStatus(
            VssWriterState.VSS_WS_STABLE,
            cancellationToken,
            issueHandler,
            "vss.error.unexpected.writer.state.while.preparing.for.snapshot.creation"))
        {
            // checkWriterStatus also returns false on cancellation, so cancellation is checked
            // here to avoid throwing for it.
            if (cancellationToken.isCancelled())
            {
                return;
            }
            throw new VssException(strRes.getString("vss.snapshot.preparation.failed"));
        }

        // This runs doSnapshotSet on the wrapped set, which also sends the snapshot info to its
        // consumer.
        snapshotSet.start(cancellationToken);
        if (cancellationToken.isCancelled())
        {
            return;
        }

        // After creation, a writer waiting for backup completion is an expected state, so it is
        // allowed here.
        if (!checkWriterStatus(
            VssWriterState.VSS_WS_WAITING_FOR_BACKUP_COMPLETE,
            cancellationToken,
            issueHandler,
            "vss.error.unexpected.writer.state.after.snapshot.creation"))
        {
            if (cancellationToken.isCancelled())
            {
                return;
            }
            throw new VssException(strRes.getString("vss.snapshot.creation.failed"));
        }

        // Reached only when nothing was cancelled and both status checks passed.
        unsupportedFeatureCheck(backup, components, strRes, issueHandler);
    }

    public boolean isVolumeDeduplicationSupported(TreePath mountPoint)
    {
        return VssFunctions.isDeduplicationSupported(mountPoint, this, strRes);
    }

    public Optional<Function<TreePath, TreePath>> createMountPointRedirectionFunction(
        Volume volume,
        TreePath mountPoint,
        FileRedirectTracker fileRedirectTracker)
    {
        return VssUtils.createMountPointRedirectionFunction(vssVolumeProvider, this, volume, mountPoint, fileRedirectTracker, strRes);
    }

    /**
     * Goes over each writer's components, skipping writers whose id matches no included component.
     * Each remaining component that matches an included one by logical path and case-insensitive
     * name is reported once for each unsupported feature it uses. Every problem is reported before
     * the method throws. For example, one component that has both partial files and alternate
     * mappings counts as 2 and raises two fatal issues, followed by a single exception.
     */
    void unsupportedFeatureCheck(
        Win32VssBackupComponents backup,
        List<VssWriterComponentId> components,
        StringResource strRes,
        IssueHandler issueHandler)
    {
        LOGGER.debug("Checking writer components for unsupported features.");

        int componentErrorCount = 0;
        final int writerComponentsCount = backup.getWriterComponentsCount();
        for (int i = 0; i < writerComponentsCount; ++i)
        {
            // try-with-resources releases each writer-components handle, also when the loop
            // continues or throws.
            try (final Win32VssWriterComponents writerComponents = backup.getWriterComponents(i))
            {
                final VssWriterId writerId = writerComponents.getWriterId();
                if (!components.stream().anyMatch(it -> it.getWriterId().equals(writerId)))
                {
                    continue;
                }

                final int componentCount = writerComponents.getComponentCount();
                for (int j = 0; j < componentCount; ++j)
                {
                    try (final Win32VssWriterComponent component = writerComponents.getComponent(j))
                    {
                        final Optional<String> logicalPath = component.getLogicalPath();
                        final Optional<String> componentName = component.getComponentName();
                        // A missing component name is reported as fatal and stops the scan at
                        // once, unlike the feature problems, which are only counted.
                        if (!componentName.isPresent())
                        {
                            issueHandler.handle(Issue.fatal(
                                    "vss.failed.to.get.component.name"));
                            throw new VssException(strRes.getString("vss.failed.to.get.component.name"));
                        }

                        final String name = componentName.get();
                        // The logical paths are compared as Optionals, so an empty path matches
                        // only another empty path.
                        if (components.stream().anyMatch(
                            it ->
                                it.getLogicalPath().equals(logicalPath) &&
                                it.getName().equalsIgnoreCase(name)))
                        {
                            final String unsupportedFeatureKey = "vss.unsupported.feature.for.component.0.1";
                            String unsupportedFeatureName;

                            // This check and the alternate-mapping check below are independent, so
                            // a single component can add up to 2 to the error count.
                            if (component.getPartialFileCount() > 0)
                            {
                                unsupportedFeatureName = strRes.getString("vss.unsupported.feature.partial.files");
                                issueHandler.handle(Issue.fatal(
                                    unsupportedFeatureKey,
                                    name,
                                    unsupportedFeatureName));
                                LOGGER.error(
                                    MessageFormat.format(
                                        strRes.getString(unsupportedFeatureKey),
                                        name,
                                        unsupportedFeatureName));
                                ++componentErrorCount;
                            }

                            if (component.getAlternateLocationMappingCount() > 0)
                            {
                                unsupportedFeatureName = strRes.getString("vss.unsupported.feature.alternate.mapping");
                                issueHandler.handle(Issue.fatal(
                                    unsupportedFeatureKey,
                                    name,
                                    unsupportedFeatureName));
                                LOGGER.error(
                                    MessageFormat.format(
                                        strRes.getString(unsupportedFeatureKey),
                                        name,
                                        unsupportedFeatureName));
                                ++componentErrorCount;
                            }
                        }
                    }
                }
            }
        }

        if (componentErrorCount > 0)
        {
            throw new VssUnsupportedFeatureException(strRes.getString("vss.unsupported.feature.detected"));
        }
    }

    public void abort(CancellationSource cancellationSource)
    {
        // Abort is handled entirely by the wrapped set; no extra writer step is taken here.
        snapshotSet.abort(cancellationSource);
    }

    public void setBackupSucceeded(
        VssWriterComponentId componentId,
        boolean succeeded)
    {
        // The result for each component is recorded on the shared backup object, for use in backup
        // completion.
        backup.setBackupSucceeded(componentId, succeeded);
    }

    public void done(CancellationToken cancellationToken)
    {
        // With a cancelled token, backupComplete is never started.
        if (cancellationToken.isCancelled())
        {
            return;
        }

        LOGGER.info(strRes.getString("starting.vss.backup.completion"));

        try (final VssAsync async = backup.backupComplete())
        {
            async.waitAndCheck(
                cancellationToken,
                error -> strRes.getString("vss.backup.completion.failed"));
        }

        // The token is checked again after the wait because cancellation can arrive while waiting.
        if (cancellationToken.isCancelled())
        {
            LOGGER.info(strRes.getString("vss.backup.completion.cancelled"));
        }
        else
        {
            LOGGER.info(strRes.getString("vss.backup.completion.successful"));
        }
    }

    public Optional<String> saveAsXML()
    {
        return snapshotSet.saveAsXML();
    }

    @Override
    public String getVolumeNameForPath(String path)
        throws IOException
    {
        return snapshotSet.getVolumeNameForPath(path);
    }

    @Override
    public boolean isVolumeSupported(String volumeName)
    {
        return snapshotSet.isVolumeSupported(volumeName);
    }

    @Override
    public VssSnapshot addVolume(
        String volumeName,
        VssProvider provider)
    {
        return snapshotSet.addVolume(volumeName, provider);
    }

    public Optional<VssSnapshot> getForVolume(String volumeName)
    {
        return snapshotSet.getForVolume(volumeName);
    }

    @Override
    public void close()
    {
        // Only the wrapped set is closed; it closes the snapshots and deletes the set, and it
        // aborts first if creation never ran.
        snapshotSet.close();
    }
}
