package com.talrotro.volsnaps.jfs2.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.CalculationExecutionException;
import com.jalvelio.common.CancellationSource;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.dto.volsnaps.jfs2.Jfs2SnapshotType;
import com.jalvelio.scan.Device;
import com.jalvelio.scan.MountInput;
import com.jalvelio.scan.MountOutput;
import com.jalvelio.scan.Volume;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrotro.aix.StandInAixHost;
import com.talrotro.volsnap.config.VolumeSnapshotIntegratedConfig;
import com.talrotro.volsnap.snapshot.BackupSnapshotSet;
import com.talrotro.volsnaps.jfs2.config.model.Jfs2ProviderConfigModelV0;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The JFS2 provider built as the AIX service context builds it (the AIX conditions aside), on the
 * stand-in AIX host.
 */
class Jfs2VolumeSnapshotProviderTest {

    private static final TreePathFactory PATHS = new TreePathFactory(true);
    private static final ObjectMapper MAPPER = new ObjectMapperFactory().createMapper();

    @TempDir
    Path dir;
    private StandInAixHost host;
    private Path data;

    @BeforeEach
    void setUp() throws IOException {
        host = new StandInAixHost(dir.resolve("aix"));
        // The data file system is 2000 blocks and allows internal snapshots. a.txt holds v1, so
        // reads after a later write show which copy was read.
        data = host.addJfs2("data", "/dev/fslv00", 2000, true);
        Files.writeString(data.resolve("a.txt"), "v1");
        Files.createDirectories(dir.resolve("config"));
    }

    @Test
    void externalSnapshotIsTakenMountedReadInsteadOfTheVolumeAndRemovedWhenDone() throws Exception {
        try (GenericApplicationContext context = start()) {
            Jfs2VolumeSnapshotProvider provider = configured(context, Map.of());
            Volume volume = volume(data);
            assertTrue(provider.isVolumeSupported(volume));
            // dir is no mount point in mnttab, so it is unsupported, and a builder holding only
            // unsupported volumes builds null.
            assertFalse(provider.isVolumeSupported(volume(dir)));
            assertNull(provider.newBuilder("20240102").addVolume(volume(dir)).build());

            BackupSnapshotSet set = provider.newBuilder("20240102").addVolume(volume).build();
            // Cleared after build so that the comparison holds only what start runs.
            host.commands.clear();
            set.start(CancellationToken.DISABLED);
            // The snapshot is mounted under the configured mount root followed by the volume's
            // full mount path, with a name ending in the string given to newBuilder.
            Path mounted = Paths.get(dir + "/snaps" + data + "/backuppro_20240102");
            // The stored 10 percent of the 2000-block data file system gives size=200. The
            // snapshot lands on /dev/fslv01, which mount then uses.
            assertEquals(List.of("/usr/sbin/snapshot -o snapfrom=" + data + " -o size=200",
                "/usr/sbin/mount -v jfs2 -o snapshot /dev/fslv01 " + mounted), host.commands);
            // The registry keeps the snapshot's logical volume, which lets a later context find
            // and remove it.
            assertEquals("/dev/fslv01", registry().get(0).get("logicalVolume").asText());

            // Writing v2 after the snapshot shows that the redirected path reads the frozen copy.
            Files.writeString(data.resolve("a.txt"), "v2");
            TreePath read = set.createMountPointRedirectionFunction(volume, tp(data), null).get().apply(tp(data.resolve("a.txt")));
            assertEquals(tp(mounted.resolve("a.txt")), read);
            assertEquals("v1", Files.readString(read.toJavaPath()));

            host.commands.clear();
            set.done(CancellationToken.DISABLED);
            // done unmounts first and then deletes the snapshot; the mount folder, the device
            // entry under the host root and the registry record all go.
            assertEquals(List.of("/usr/sbin/umount " + mounted, "/usr/sbin/snapshot -d /dev/fslv01"), host.commands);
            assertFalse(Files.exists(mounted));
            assertFalse(Files.exists(host.root.resolve("dev/fslv01")));
            assertEquals(0, registry().size());
        }
    }

    @Test
    void internalSnapshotIsReadInsideTheVolumeAndRemovedOnAbort() throws Exception {
        try (GenericApplicationContext context = start()) {
            // VolumeConfig takes the snapshot type, size percent and external volume in that
            // order, matching the stored JSON fields; only the type is set here.
            Jfs2VolumeSnapshotProvider provider = configured(context,
                Map.of("data", new Jfs2ProviderConfigModelV0.VolumeConfig(Jfs2SnapshotType.INTERNAL, null, null)));
            Volume volume = volume(data);
            BackupSnapshotSet set = provider.newBuilder("20240103").addVolume(volume).build();
            host.commands.clear();
            set.start(CancellationToken.DISABLED);
            // An internal snapshot is made by name inside the file system, with no size, logical
            // volume or mount.
            assertEquals(List.of("/usr/sbin/snapshot -o snapfrom=" + data + " -n backuppro_20240103"), host.commands);
            assertEquals("INTERNAL", registry().get(0).get("type").asText());

            Files.writeString(data.resolve("a.txt"), "v2");
            TreePath read = set.createMountPointRedirectionFunction(volume, tp(data), null).get().apply(tp(data.resolve("a.txt")));
            // The redirected path stays inside the volume yet still reads v1.
            assertEquals("v1", Files.readString(read.toJavaPath()));

            host.commands.clear();
            set.abort(CancellationSource.USER);
            // abort deletes an internal snapshot by name and file system, and its .snapshot entry
            // inside the volume goes with it.
            assertEquals(List.of("/usr/sbin/snapshot -d -n backuppro_20240103 " + data), host.commands);
            assertFalse(Files.exists(data.resolve(".snapshot/backuppro_20240103")));
            assertEquals(0, registry().size());
        }
    }

    @Test
    void snapshotsLeftByAnEarlierRunAreRemovedAtStart() throws Exception {
        // The configured logical volume exists up front, so the snapshot is made on it rather than
        // on a new one.
        Path logicalVolume = Files.createDirectories(host.root.resolve("dev/snaplv"));
        Path mounted;
        try (GenericApplicationContext context = start()) {
            Jfs2VolumeSnapshotProvider provider = configured(context,
                Map.of("data", new Jfs2ProviderConfigModelV0.VolumeConfig(null, null, "/dev/snaplv")));
            provider.newBuilder("20240104").addVolume(volume(data)).build().start(CancellationToken.DISABLED);
            mounted = Paths.get(dir + "/snaps" + data + "/backuppro_20240104");
            // The first context closes without done or abort, leaving the snapshot mounted and
            // recorded in the registry.
            assertTrue(Files.exists(mounted.resolve("a.txt")));
        }

        host.commands.clear();
        try (GenericApplicationContext context = start()) {
            // The second context's startup removes the leftover; the comparison skips the first
            // command it recorded. A snapshot on a configured volume is deleted with -s.
            assertEquals(List.of("/usr/sbin/umount " + mounted, "/usr/sbin/snapshot -d -s /dev/snaplv"),
                host.commands.subList(1, host.commands.size()));
            assertFalse(Files.exists(mounted));
            // The configured logical volume itself survives, emptied of the snapshot.
            assertTrue(Files.isDirectory(logicalVolume));
            assertEquals(0, logicalVolume.toFile().list().length);
            assertEquals(0, registry().size());
        }
    }

    @Test
    void aFailedSnapshotFailsTheStartAndAbortRemovesThoseTaken() throws Exception {
        // With logs on /dev/fslv01, the snapshot of data, the only one that succeeds, shows up as
        // dev/fslv02.
        Path logs = host.addJfs2("logs", "/dev/fslv01", 1000, false);
        try (GenericApplicationContext context = start()) {
            Jfs2VolumeSnapshotProvider provider = configured(context,
                Map.of("logs", new Jfs2ProviderConfigModelV0.VolumeConfig(null, null, "/dev/missinglv")));
            BackupSnapshotSet set = provider.newBuilder("20240105").addVolume(volume(data)).addVolume(volume(logs)).build();

            // start reports the failure as CalculationExecutionException but leaves the data
            // snapshot in place until abort.
            assertThrows(CalculationExecutionException.class, () -> set.start(CancellationToken.DISABLED));
            assertTrue(Files.isDirectory(host.root.resolve("dev/fslv02")));
            set.abort(CancellationSource.SYSTEM);
            assertFalse(Files.exists(host.root.resolve("dev/fslv02")));
            assertEquals(0, registry().size());
        }
    }

    private GenericApplicationContext start() {
        // Each call starts a new context on the same host and config folder, so the registry and
        // leftover snapshots carry over between contexts within one test.
        return Jfs2Context.start(host, dir.resolve("config"));
    }

    /**
     * Configures the provider: the stored layer (external snapshots of 10 percent under dir/snaps,
     * with these volume settings) over the profile and the defaults.
     */
    private Jfs2VolumeSnapshotProvider configured(GenericApplicationContext context,
        Map<String, Jfs2ProviderConfigModelV0.VolumeConfig> volumeConfig) {
        Jfs2VolumeSnapshotProvider provider = context.getBean(Jfs2VolumeSnapshotProvider.class);
        Jfs2ProviderConfigModelV0 stored = new Jfs2ProviderConfigModelV0(true, Jfs2SnapshotType.EXTERNAL, 10,
            dir.resolve("snaps").toString(), volumeConfig);
        // configure gets an empty general config; the provider's own config is the stored layer
        // annotated over profile and defaults, then integrated, the chain that Jfs2ConfigTest
        // checks.
        provider.configure(new VolumeSnapshotIntegratedConfig() { }, provider.getConfigIntegrator().integrateConfiguration(null,
            provider.getConfigAnnotater().annotateConfiguration(null, Optional.of(provider.getProfiledConfig()),
                Optional.of(provider.adaptStoredModelToConfig(stored)), provider.getDefaultConfig())));
        return provider;
    }

    private JsonNode registry() throws IOException {
        // The registry file keeps its records in a snapshots array, each with fields such as
        // logicalVolume and type.
        return MAPPER.readTree(dir.resolve("config/Jfs2SnapshotRegistry.json").toFile()).get("snapshots");
    }

    private static TreePath tp(Path path) {
        return PATHS.parse(path.toString());
    }

    /**
     * A volume named after its folder, mounted there.
     */
    private static Volume volume(Path mountPoint) {
        // The name is what the volumeConfig keys are matched against, so the folder named data
        // picks the data entry and logs the logs one.
        return new Volume() {
            @Override
            public String getName() {
                return mountPoint.getFileName().toString();
            }

            @Override
            public TreePath getRootPath() {
                return tp(mountPoint);
            }

            @Override
            public boolean isSecurityInfoAccessible() {
                return true;
            }

            @Override
            public Iterable<Device> getDevices() {
                return List.of();
            }

            @Override
            public Collection<MountPoint> getMountPoints() {
                return List.of(new MountPoint(tp(mountPoint)));
            }

            @Override
            public Set<TreePath> getMountNodes() {
                return Set.of();
            }

            @Override
            public MountInput getMountInput(TreePath treePath) {
                return null;
            }

            @Override
            public MountOutput getMountOutput(TreePath treePath) {
                return null;
            }
        };
    }
}
