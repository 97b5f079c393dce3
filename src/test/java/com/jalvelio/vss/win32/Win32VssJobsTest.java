/*
 * Runs backup, kept-snapshot, restore and failure jobs through the VSS service that Win32TestHost
 * builds, each on its own host volume closed by try-with-resources, with a temporary folder for
 * the snapshot registry. Issues that clients report go into one list, which the passing jobs
 * expect to stay empty. backUpComponent stores the backup document in a field that restoreSet then
 * passes on, so a restore test must back up first.
 */
package com.jalvelio.vss.win32;

import static com.jalvelio.common.CancellationToken.DISABLED;
import static com.jalvelio.vss.win32.Win32TestHost.STR_RES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.issue.Issue;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.common.vss.DefaultVssComponentMessageResolver;
import com.jalvelio.common.vss.DefaultVssSubcomponentMessageResolver;
import com.jalvelio.vss.SnapshotServicesFacade;
import com.jalvelio.vss.VssBackupSet;
import com.jalvelio.vss.VssBackupSpec;
import com.jalvelio.vss.VssClient;
import com.jalvelio.vss.VssRestoreSet;
import com.jalvelio.vss.VssWriterComponentId;
import com.jalvelio.vss.selection.VssComponentRestoreSet;
import com.jalvelio.vss.snapshot.VssSnapshotRegistryEntry;
import com.jalvelio.vsstypes.VssException;
import com.jalvelio.vsstypes.VssFileRestoreStatus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The VSS jobs through the Windows classes as the Windows configuration builds them, on the
 * stand-in Windows host.
 */
class Win32VssJobsTest {

    @TempDir
    Path configDir;

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<Issue> issues = new ArrayList<>();

    @Test
    void backupSetReadsTheFolderThroughItsSnapshot() throws Exception {
        try (Win32TestHost host = Win32TestHost.create()) {
            Path file = Files.createDirectories(host.volume().resolve("data")).resolve("a.txt");
            Files.writeString(file, "original");
            VssWriterComponentId component = host.writer(UUID.randomUUID(), file.getParent(), "*.txt");
            try (VssClient client = Win32TestHost.vss(configDir).createClient(issues::add)) {
                // The order matters: initialize, start the set, ask for the redirection before
                // start, and only then start.
                client.initializeForBackup(DISABLED, VssBackupSpec.discoverAll());
                VssBackupSet set = client.startBackupSet(List.of(component),
                    DefaultVssComponentMessageResolver.backupComponentAdded(STR_RES, List.of()));
                Function<TreePath, TreePath> redirect =
                    set.createMountPointRedirectionFunction(host.scanVolume(), host.mount(), null).get();
                set.start(DISABLED);
                // Written after start, so the snapshot must still hold "original".
                Files.writeString(file, "changed");

                // The redirection maps a path under the mount to the same file inside the
                // snapshot.
                Path inSnapshot = redirect.apply(host.mount().append("data").append("a.txt")).toJavaPath();
                assertEquals("original", Files.readString(inSnapshot));
                set.setBackupSucceeded(component, true);
                set.done(DISABLED);
                assertEquals(Optional.of(true),
                    client.getWriterComponentsList().get(0).getComponents().get(0).getBackupSucceeded());
                set.close();
                // Closing the set removes its snapshot, so the redirected file is gone.
                assertFalse(Files.exists(inSnapshot));
            }
            assertEquals(List.of(), issues);
        }
    }

    @Test
    void keptSnapshotIsRecordedAndRemovedLater() throws Exception {
        try (Win32TestHost host = Win32TestHost.create()) {
            Files.writeString(host.volume().resolve("a.txt"), "a");
            Win32VolumeShadowCopyService vss = Win32TestHost.vss(configDir);
            // The identifier is recorded in the registry as the entry's backup date.
            UUID snapshotId = host.persistentSnapshot(vss, "1700000000");

            VssSnapshotRegistryEntry entry = Win32TestHost.registry(configDir).getSnapshots().get(0);
            assertEquals("1700000000", entry.getBackupDate());
            assertEquals(host.volumeName(), entry.getVolumes().get(0).getVolumeName());
            assertEquals(snapshotId.toString(), entry.getVolumes().get(0).getSnapshotId());

            SnapshotServicesFacade snapshots = vss.createSnapshotServices(issues::add);
            assertTrue(snapshots.snapshotExists(snapshotId));
            UUID setId = UUID.fromString(entry.getSnapshotSetId());
            // removeSnapshots returns the ids of the sets it removed; here that is the one set.
            assertEquals(List.of(setId), snapshots.removeSnapshots(List.of(setId)));
            assertFalse(snapshots.snapshotExists(snapshotId));
        }
    }

    @Test
    void restoreSetPutsBackAWriterComponent() throws Exception {
        try (Win32TestHost host = Win32TestHost.create()) {
            Path data = host.volume().resolve("data");
            VssWriterComponentId component = backUpComponent(host, data);
            List<String> prepared = new ArrayList<>();

            try (VssClient client = Win32TestHost.vss(configDir).createClient(issues::add)) {
                VssRestoreSet restore = restoreSet(client, component, backUpDocument, prepared);
                restore.start(DISABLED);
                // Starting the restore recreates the lost data folder; the test then writes the
                // file back as the requester would and reports all files restored.
                assertTrue(Files.isDirectory(data));
                Files.writeString(data.resolve("main.db"), "db");
                restore.setFileRestoreStatus(component, VssFileRestoreStatus.VSS_RS_ALL);
                restore.done(DISABLED);
            }
            // The preparation callback ran once, with the component's name.
            assertEquals(List.of("Data"), prepared);
            assertEquals(List.of(), issues);
        }
    }

    @Test
    void writerFailuresStopTheBackupAndTheRestore() throws Exception {
        try (Win32TestHost host = Win32TestHost.create()) {
            Path data = host.volume().resolve("data");
            VssWriterComponentId component = backUpComponent(host, data);

            try (VssClient client = Win32TestHost.vss(configDir).createClient(issues::add)) {
                VssRestoreSet restore = restoreSet(client, component, backUpDocument, new ArrayList<>());
                // Unlike the passing restore, no file is written back and no status is set, so
                // done throws and an issue names the failure at post-restore.
                restore.start(DISABLED);
                VssException failure = assertThrows(VssException.class, () -> restore.done(DISABLED));
                assertEquals(STR_RES.getString("vss.a.writer.failed.while.shutting.down.restore"), failure.getMessage());
            }
            assertTrue(issues.get(0).format(STR_RES).contains(STR_RES.getString("vss.writer.state.failed.at.post.restore")));

            // Removes the folder the restore recreated, so the next backup's writer has no data
            // folder.
            Files.delete(data);
            try (VssClient client = Win32TestHost.vss(configDir).createClient(issues::add)) {
                client.initializeForBackup(DISABLED, VssBackupSpec.discoverAll());
                VssBackupSet set = client.startBackupSet(List.of(component), c -> Optional.empty());
                // A mount that is not the host's volume gives no redirection function.
                assertFalse(set.createMountPointRedirectionFunction(host.scanVolume(),
                    new TreePathFactory(true).parse(configDir.toString()), null).isPresent());
                set.createMountPointRedirectionFunction(host.scanVolume(), host.mount(), null);
                // With its folder gone the writer fails, so start throws the preparation failure.
                VssException failure = assertThrows(VssException.class, () -> set.start(DISABLED));
                assertEquals(STR_RES.getString("vss.snapshot.preparation.failed"), failure.getMessage());
                set.close();
            }
        }
    }

    /**
     * Set by backUpComponent and read by the restore tests.
     */
    private String backUpDocument;

    /**
     * Backs up the writer component of the files in the folder, then loses the folder.
     */
    private VssWriterComponentId backUpComponent(Win32TestHost host, Path data) throws Exception {
        Files.writeString(Files.createDirectories(data).resolve("main.db"), "db");
        VssWriterComponentId component = host.writer(UUID.randomUUID(), data, "*.db");
        try (VssClient client = Win32TestHost.vss(configDir).createClient(issues::add)) {
            client.initializeForBackup(DISABLED, VssBackupSpec.discoverAll());
            try (VssBackupSet set = client.startBackupSet(List.of(component), c -> Optional.empty())) {
                set.createMountPointRedirectionFunction(host.scanVolume(), host.mount(), null);
                set.start(DISABLED);
                set.setBackupSucceeded(component, true);
                set.done(DISABLED);
                // The backup document is saved after done and before the set is closed.
                backUpDocument = set.saveAsXML().get();
            }
        }
        // The file and then its folder are deleted, so a restore has to bring both back.
        Files.delete(data.resolve("main.db"));
        Files.delete(data);
        return component;
    }

    private static VssRestoreSet restoreSet(VssClient client, VssWriterComponentId component, String document,
                                            List<String> prepared) {
        // The restore is limited to this writer's class id.
        client.initializeForRestore(DISABLED, document, new UUID[] {component.getWriterId().getClassId()});
        // One entry without subcomponents, and one preparation callback that records the name of
        // each component it is given.
        return client.createRestoreSet(
            new VssComponentRestoreSet(List.of(new VssComponentRestoreSet.Entry(component, List.of())),
                List.of(components -> components.forEach(e -> prepared.add(e.getComponentId().getName())))),
            DefaultVssComponentMessageResolver.restoreComponentAdded(STR_RES, List.of()),
            DefaultVssSubcomponentMessageResolver.restoreSubcomponentAdded(STR_RES, List.of()));
    }
}
