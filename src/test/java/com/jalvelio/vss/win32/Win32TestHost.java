/*
 * Gives each test its own volume folder and writer files, both marked by one random prefix, so
 * that close deletes only what this instance made. The static methods build the VSS service, the
 * snapshot registry under a config folder, the change-tracking supplier and a
 * BackupSnapshotService through Win32VssConfig's bean methods. persistentSnapshot takes a kept
 * snapshot of the volume; shadowCopies finds the shadow-copy property files that mention the
 * volume's name, and close removes them together with their folders.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.backup.BackupSnapshotService;
import com.jalvelio.backup.CbtSupplierService;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.common.vss.VssBackupService;
import com.jalvelio.scan.Volume;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.vss.VssBackupSet;
import com.jalvelio.vss.VssBackupSpec;
import com.jalvelio.vss.VssClient;
import com.jalvelio.vss.VssWriterComponentId;
import com.jalvelio.vsstypes.VssBackupType;
import com.jalvelio.vsstypes.VssComponentType;
import com.jalvelio.vsstypes.VssWriterId;
import com.jalvelio.vss.win32.registry.VssSnapshotRegistryImpl;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * A volume of its own on the stand-in Windows host, with the writers the test adds; close removes
 * them and any shadow copy of the volume left behind.
 */
public final class Win32TestHost implements AutoCloseable {

    public static final StringResource STR_RES = new StringResource();

    private final Path volume;
    private final Path writers = Win32Services.INSTANCE.getWritersDir();
    /**
     * Random per instance, so the volume folder and writer files of concurrent or leftover hosts
     * never clash.
     */
    private final String prefix = UUID.randomUUID().toString();

    private Win32TestHost() throws IOException {
        volume = Files.createDirectories(Win32Services.INSTANCE.getVolumesDir().resolve("test-" + prefix));
    }

    public static Win32TestHost create() throws IOException {
        return new Win32TestHost();
    }

    /**
     * The VSS service, as the Windows configuration builds it, recording kept snapshots in the folder.
     */
    public static Win32VolumeShadowCopyService vss(Path configDir) {
        Win32VssConfig config = new Win32VssConfig();
        // Each call builds a new registry over the folder, so every service and registry made for
        // the same folder share its records only through the files.
        return config.win32VolumeShadowCopyService(config.vssVolumeProviderSupplier(), registry(configDir), STR_RES);
    }

    public static VssSnapshotRegistryImpl registry(Path configDir) {
        return new Win32VssConfig().vssSnapshotRegistry(FileService.INSTANCE, new ObjectMapperFactory().createMapper(),
            () -> configDir);
    }

    public static CbtSupplierService cbt(Win32VolumeShadowCopyService vss) {
        Win32VssConfig config = new Win32VssConfig();
        return config.cbtSupplierService(STR_RES, config.vssTrackerFactory(), vss);
    }

    /**
     * The backup run's snapshots, through the VSS beans as the Windows configuration builds them,
     * recording kept snapshots in the folder.
     */
    public static BackupSnapshotService backupSnapshots(Path configDir, SettingStore settingStore) {
        Win32VolumeShadowCopyService vss = vss(configDir);
        // The backup-component bean gets a provider from an empty bean factory; the remaining
        // collaborators are left empty.
        return new BackupSnapshotService(Optional.of(vss), Optional.of(registry(configDir)), Optional.of(cbt(vss)),
            Optional.of(new Win32VssConfig().vssBackupComponentAdded(STR_RES,
                new DefaultListableBeanFactory().getBeanProvider(VssBackupService.class))),
            List.of(), Optional.empty(), settingStore, STR_RES);
    }

    public Path volume() {
        return volume;
    }

    public String volumeName() {
        return Win32Services.volumeName(volume);
    }

    public TreePath mount() {
        return new TreePathFactory(true).parse(volume.toString());
    }

    /**
     * A volume that is neither a network nor a special volume.
     */
    public Volume scanVolume() {
        // Only getRootPath is answered, with the mount; every other method of the proxy returns
        // null.
        return (Volume) Proxy.newProxyInstance(Volume.class.getClassLoader(), new Class<?>[] {Volume.class},
            (proxy, method, args) -> method.getName().equals("getRootPath") ? mount() : null);
    }

    /**
     * Adds a writer whose one file group component, "Data", is the files matching the spec in the
     * folder.
     */
    public VssWriterComponentId writer(UUID classId, Path folder, String fileSpec) throws IOException {
        // The writer's one file group covers the files in the folder that match the spec.
        VssExamineWriterMetadata.FileDescriptor files = new VssExamineWriterMetadata.FileDescriptor();
        files.path = folder.toString();
        files.fileSpec = fileSpec;
        VssExamineWriterMetadata.Component component = new VssExamineWriterMetadata.Component();
        component.name = "Data";
        component.caption = "Test\ndata";
        component.files.add(files);
        VssExamineWriterMetadata.Writer writer = new VssExamineWriterMetadata.Writer();
        writer.name = "Test writer";
        writer.classId = classId;
        writer.instanceId = UUID.randomUUID();
        writer.components.add(component);
        Files.createDirectories(writers);
        // The file name starts with the prefix, so close finds it; the class id in the name keeps
        // two writers of one host apart.
        Files.writeString(writers.resolve(prefix + "-" + classId + ".json"), writer.toJson());
        // The id repeats the writer's class and instance ids and the component's name and caption,
        // so it matches the component the host reports.
        return new VssWriterComponentId(new VssWriterId(classId, writer.instanceId), VssComponentType.VSS_CT_FILEGROUP,
            Optional.empty(), "Data", Optional.of(component.caption));
    }

    /**
     * Takes a kept snapshot of the volume, without writers, and returns its shadow copy id.
     */
    public UUID persistentSnapshot(Win32VolumeShadowCopyService vss, String identifier) {
        // Issues reported by this client are dropped.
        try (VssClient client = vss.createPersistingVssClient(issue -> { }, identifier)) {
            client.initializeForBackup(CancellationToken.DISABLED,
                new VssBackupSpec(false, new UUID[0], false, VssBackupType.FULL));
            VssBackupSet set = client.startBackupSet(List.of(), component -> Optional.empty());
            // Called before start, as every backup in these tests does; its returned function is
            // not used.
            set.createMountPointRedirectionFunction(scanVolume(), mount(), null);
            set.start(CancellationToken.DISABLED);
            set.done(CancellationToken.DISABLED);
            // Throws if the set made no snapshot for this volume.
            return set.getForVolume(volumeName()).get().getId();
        }
    }

    /**
     * The properties files of the shadow copies of the volume.
     */
    public List<Path> shadowCopies() throws IOException {
        List<Path> copies = new ArrayList<>();
        for (Path file : allShadowCopies()) {
            // JSON escapes backslashes, so each one in the volume name is doubled to match the
            // file's text: a\b is stored as a\\b.
            if (Files.readString(file).contains(volumeName().replace("\\", "\\\\"))) {
                copies.add(file);
            }
        }
        return copies;
    }

    /**
     * The properties files of all the shadow copies on the host.
     */
    public static List<Path> allShadowCopies() throws IOException {
        Path shadows = Win32Services.INSTANCE.getShadowsDir();
        // No shadows folder yet means no shadow copies, not an error.
        if (!Files.isDirectory(shadows)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(shadows)) {
            return files.filter(f -> f.toString().endsWith(".json")).collect(Collectors.toList());
        }
    }

    @Override
    public void close() throws IOException {
        delete(volume);
        if (Files.isDirectory(writers)) {
            try (Stream<Path> files = Files.list(writers)) {
                // Casting the stream's iterator method to Iterable lets a for-each loop delete
                // files, which may throw IOException.
                for (Path file : (Iterable<Path>) files.filter(f -> f.getFileName().toString().startsWith(prefix))::iterator) {
                    Files.delete(file);
                }
            }
        }
        for (Path file : shadowCopies()) {
            // A shadow copy's folder has its property file's path without ".json"; the folder is
            // deleted before the file that names it.
            delete(Path.of(file.toString().replaceAll("\\.json$", "")));
            Files.delete(file);
        }
    }

    private static void delete(Path folder) throws IOException {
        if (Files.exists(folder)) {
            try (Stream<Path> files = Files.walk(folder)) {
                // Reverse order visits children before their parents, so each folder is empty when
                // it is deleted.
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
        }
    }
}
