// Stand-in for the COM object IVssBackupComponents of vssapi.dll, on the stand-in Windows host of
// Win32Services; each call returns an HRESULT.
package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;
import com.jalvelio.vsstypes.VssBackupType;
import com.jalvelio.vsstypes.VssComponentType;
import com.jalvelio.vsstypes.VssFileRestoreStatus;
import com.jalvelio.vsstypes.VssRestoreType;
import com.jalvelio.vsstypes.VssWriterId;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The asynchronous steps run when they are waited for,
 * and not at all when the wait is cancelled. The shadow copy of a volume is a copy of its folder in
 * the host's "shadows" folder, and its device object is the path of that copy; shadow copies that
 * are not persistent go when this object is released. The writers are the host's writer documents.
 * A writer fails PrepareForBackup when files of a component added for it are missing, PreRestore
 * when it cannot create the folders of a component selected for restore, and PostRestore when
 * their files are missing afterwards or their restore was reported failed. The backup components
 * document is JSON.
 */
public class VssBackupComponents {

    static final int S_OK = 0;
    static final int S_FALSE = 1;
    static final int E_INVALIDARG = 0x80070057;
    static final int E_UNEXPECTED = 0x8000FFFF;
    static final int VSS_E_BAD_STATE = 0x80042301;
    static final int VSS_E_PROVIDER_NOT_REGISTERED = 0x80042304;
    static final int VSS_E_OBJECT_NOT_FOUND = 0x80042308;
    static final int VSS_E_VOLUME_NOT_SUPPORTED = 0x8004230C;
    static final int VSS_E_OBJECT_ALREADY_EXISTS = 0x8004230D;
    static final int VSS_E_INVALID_XML_DOCUMENT = 0x80042311;
    static final int VSS_E_SNAPSHOT_SET_IN_PROGRESS = 0x80042316;
    static final int VSS_E_WRITERERROR_NONRETRYABLE = 0x800423F4;

    /**
     * The backup components document: the components added for backup, per writer instance, with
     * what the backup and the restore say of them.
     */
    public static class Document {
        public UUID snapshotSetId;
        public VssBackupType backupType;
        public List<WriterEntry> writers = new ArrayList<>();
    }

    public static class WriterEntry {
        public UUID classId;
        public UUID instanceId;
        public List<ComponentEntry> components = new ArrayList<>();
    }

    public static class ComponentEntry {
        public VssComponentType type;
        public String logicalPath;
        public String name;
        public Boolean backupSucceeded;
        public String backupOptions;
        public String restoreOptions;
        public boolean selectedForRestore;
        public List<String> restoreSubcomponents = new ArrayList<>();
        public VssFileRestoreStatus fileRestoreStatus = VssFileRestoreStatus.VSS_RS_UNDEFINED;
        public String preRestoreFailureMsg;
        public String postRestoreFailureMsg;
    }

    /**
     * The properties of a shadow copy, kept beside its copy.
     */
    public static class Shadow {
        public UUID id;
        public UUID snapshotSetId;
        public String volumeName;
        public boolean persistent;
    }

    /**
     * The state of one backup components object.
     */
    static final class Session {
        final Win32Services host;
        int references = 1;
        VssSnapshotContext context = VssSnapshotContext.BACKUP;
        Set<UUID> enabledWriterClasses = new HashSet<>();
        Document document;
        List<VssExamineWriterMetadata.Writer> writers;
        final Map<VssWriterId, VssWriterStatus> writerStates = new LinkedHashMap<>();
        List<VssWriterStatus> statuses;
        final Map<UUID, String> volumesToSnapshot = new LinkedHashMap<>();
        final List<UUID> shadowsMade = new ArrayList<>();

        Session(Win32Services host) {
            this.host = host;
        }
    }

    private final StringResource strRes;
    private final Win32Services win32;
    private final VssObjectPropertiesFactory objectPropertiesFactory;
    private final long handle;
    private final Session s;

    /**
     * The steps run when waited for, so the timeout of the waits is not needed here.
     */
    public VssBackupComponents(StringResource strRes, Win32Services win32, VssObjectPropertiesFactory objectPropertiesFactory,
                               long handle, int timeoutMillis) {
        this.strRes = strRes;
        this.win32 = win32;
        this.objectPropertiesFactory = objectPropertiesFactory;
        this.handle = handle;
        this.s = Win32Services.lookup(handle);
    }

    public int initializeForBackup() {
        s.document = new Document();
        return S_OK;
    }

    public int initializeForRestore(String xml) {
        try {
            s.document = VssExamineWriterMetadata.MAPPER.readValue(xml, Document.class);
            return S_OK;
        } catch (JsonProcessingException ex) {
            return VSS_E_INVALID_XML_DOCUMENT;
        }
    }

    /**
     * The selectComponents, bootableSystemState and partialFileSupport flags are ignored in this
     * stub, which keeps only the backup type. VSS records all of them in the backup components
     * document, where the writers read them.
     */
    public int setBackupState(boolean selectComponents, boolean bootableSystemState, VssBackupType type,
                              boolean partialFileSupport) {
        if (s.document == null) {
            return VSS_E_BAD_STATE;
        }
        s.document.backupType = type;
        return S_OK;
    }

    public int gatherWriterMetadata(AtomicReference<VssAsync> out) {
        out.set(new VssAsync(strRes, () -> {
            List<VssExamineWriterMetadata.Writer> writers = new ArrayList<>();
            try (Stream<Path> files = Files.list(s.host.getWritersDir())) {
                for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().collect(Collectors.toList())) {
                    Optional<VssExamineWriterMetadata.Writer> writer = VssExamineWriterMetadata.Writer.parse(Files.readString(file));
                    if (!writer.isPresent()) {
                        return VSS_E_INVALID_XML_DOCUMENT;
                    }
                    if (s.enabledWriterClasses.isEmpty() || s.enabledWriterClasses.contains(writer.get().classId)) {
                        writers.add(writer.get());
                    }
                }
            } catch (NoSuchFileException ex) {
                // a host without writers
            } catch (IOException ex) {
                return E_UNEXPECTED;
            }
            s.writers = writers;
            writers.forEach(w -> setState(w.classId, w.instanceId, VssWriterState.VSS_WS_STABLE, S_OK));
            return S_OK;
        }));
        return S_OK;
    }

    public int getWriterMetadataCount(AtomicInteger out) {
        if (s.writers == null) {
            return VSS_E_BAD_STATE;
        }
        out.set(s.writers.size());
        return S_OK;
    }

    public int getWriterMetadata(int index, AtomicReference<UUID> instanceId, AtomicLong metadataHandle) {
        if (s.writers == null) {
            return VSS_E_BAD_STATE;
        }
        int hr = item(s.writers, index, metadataHandle);
        if (hr == S_OK) {
            instanceId.set(s.writers.get(index).instanceId);
        }
        return hr;
    }

    /**
     * This frees nothing in this stub, so getWriterMetadataCount and getWriterMetadata still work
     * after it. In VSS the call releases the metadata that GatherWriterMetadata collected.
     */
    public int freeWriterMetaData() {
        return S_OK;
    }

    public int gatherWriterStatus(AtomicReference<VssAsync> out) {
        out.set(new VssAsync(strRes, () -> {
            s.statuses = new ArrayList<>(s.writerStates.values());
            return S_OK;
        }));
        return S_OK;
    }

    public int getWriterStatusCount(AtomicInteger out) {
        if (s.statuses == null) {
            return VSS_E_BAD_STATE;
        }
        out.set(s.statuses.size());
        return S_OK;
    }

    public int getWriterStatus(int index, AtomicReference<VssWriterStatus> out) {
        if (s.statuses == null || index < 0 || index >= s.statuses.size()) {
            return E_INVALIDARG;
        }
        out.set(s.statuses.get(index));
        return S_OK;
    }

    /**
     * This frees nothing in this stub, so the statuses stay readable after it. In VSS the call
     * releases the statuses that GatherWriterStatus collected.
     */
    public int freeWriterStatus() {
        return S_OK;
    }

    public int setContext(VssSnapshotContext context) {
        s.context = context;
        return S_OK;
    }

    public int setBackupOptions(UUID writerClassId, VssComponentType type, String logicalPath, String componentName,
                                String options) {
        return withComponent(writerClassId, null, type, logicalPath, componentName, c -> c.backupOptions = options);
    }

    public int setRestoreOptions(UUID writerClassId, VssComponentType type, String logicalPath, String componentName,
                                 String options) {
        return withComponent(writerClassId, null, type, logicalPath, componentName, c -> c.restoreOptions = options);
    }

    public int setFileRestoreStatus(UUID writerClassId, VssComponentType type, String logicalPath, String name,
                                    VssFileRestoreStatus status) {
        return withComponent(writerClassId, null, type, logicalPath, name, c -> c.fileRestoreStatus = status);
    }

    /**
     * The restore type is dropped in this stub and the call always returns S_OK. VSS records the
     * type in the backup components document for the writers.
     */
    public int setRestoreState(VssRestoreType type) {
        return S_OK;
    }

    public int setSelectedForRestore(UUID writerClassId, VssComponentType type, String logicalPath, String name,
                                     boolean selected) {
        return withComponent(writerClassId, null, type, logicalPath, name, c -> c.selectedForRestore = selected);
    }

    /**
     * Takes the class id first; the native call takes the instance id first.
     */
    public int setBackupSucceeded(UUID writerClassId, UUID instanceId, VssComponentType type, String logicalPath,
                                  String name, boolean succeeded) {
        return withComponent(writerClassId, instanceId, type, logicalPath, name, c -> c.backupSucceeded = succeeded);
    }

    public int backupComplete(AtomicReference<VssAsync> out) {
        out.set(new VssAsync(strRes, () -> {
            if (s.shadowsMade.isEmpty()) {
                return VSS_E_BAD_STATE;
            }
            new ArrayList<>(s.writerStates.values()).stream()
                .filter(w -> w.getWriterState() == VssWriterState.VSS_WS_WAITING_FOR_BACKUP_COMPLETE)
                .forEach(w -> setState(w.getClassId(), w.getInstanceId(), VssWriterState.VSS_WS_STABLE, S_OK));
            return S_OK;
        }));
        return S_OK;
    }

    /**
     * Adds a component that the writer's metadata declares. Takes the class id first; the native
     * call takes the instance id first.
     */
    public int addComponent(UUID writerClassId, UUID instanceId, VssComponentType type, String logicalPath, String name) {
        if (s.document == null || s.writers == null) {
            return VSS_E_BAD_STATE;
        }
        Optional<VssExamineWriterMetadata.Writer> writer = s.writers.stream()
            .filter(w -> w.classId.equals(writerClassId) && w.instanceId.equals(instanceId)).findFirst();
        if (!writer.isPresent() || !metadataComponent(writer.get(), type, logicalPath, name).isPresent()) {
            return VSS_E_OBJECT_NOT_FOUND;
        }
        if (findComponent(writerClassId, instanceId, type, logicalPath, name).isPresent()) {
            return VSS_E_OBJECT_ALREADY_EXISTS;
        }
        WriterEntry entry = s.document.writers.stream()
            .filter(w -> w.classId.equals(writerClassId) && w.instanceId.equals(instanceId)).findFirst()
            .orElseGet(() -> {
                WriterEntry added = new WriterEntry();
                added.classId = writerClassId;
                added.instanceId = instanceId;
                s.document.writers.add(added);
                return added;
            });
        ComponentEntry component = new ComponentEntry();
        component.type = type;
        component.logicalPath = logicalPath;
        component.name = name;
        entry.components.add(component);
        return S_OK;
    }

    public int enableWriterClasses(UUID[] classIds) {
        s.enabledWriterClasses.addAll(Arrays.asList(classIds));
        return S_OK;
    }

    public int getWriterComponentsCount(AtomicInteger out) {
        if (s.document == null) {
            return VSS_E_BAD_STATE;
        }
        out.set(s.document.writers.size());
        return S_OK;
    }

    public int getWriterComponents(int index, AtomicLong out) {
        if (s.document == null) {
            return VSS_E_BAD_STATE;
        }
        return item(s.document.writers, index, out);
    }

    public int startSnapshotSet(AtomicReference<UUID> snapshotSetId) {
        if (s.document == null) {
            return VSS_E_BAD_STATE;
        }
        if (s.document.snapshotSetId != null) {
            return VSS_E_SNAPSHOT_SET_IN_PROGRESS;
        }
        s.document.snapshotSetId = UUID.randomUUID();
        snapshotSetId.set(s.document.snapshotSetId);
        return S_OK;
    }

    public int prepareForBackup(AtomicReference<VssAsync> out) {
        out.set(new VssAsync(strRes, () -> {
            if (s.document == null) {
                return VSS_E_BAD_STATE;
            }
            for (WriterEntry entry : s.document.writers) {
                boolean ready = entry.components.stream().allMatch(c -> metadataComponent(entry.classId, c).map(this::filesPresent).orElse(false));
                setState(entry.classId, entry.instanceId,
                    ready ? VssWriterState.VSS_WS_STABLE : VssWriterState.VSS_WS_FAILED_AT_PREPARE_BACKUP,
                    ready ? S_OK : VSS_E_WRITERERROR_NONRETRYABLE);
            }
            return S_OK;
        }));
        return S_OK;
    }

    public int preRestore(AtomicReference<VssAsync> out) {
        return restoreStep(out, VssWriterState.VSS_WS_FAILED_AT_PRE_RESTORE, (classId, c) -> {
            boolean ready = true;
            for (VssExamineWriterMetadata.FileDescriptor fd : files(metadataComponent(classId, c))) {
                try {
                    Files.createDirectories(Paths.get(fd.path));
                } catch (IOException ex) {
                    c.preRestoreFailureMsg = "Could not create the folder " + fd.path + ": " + ex.getMessage();
                    ready = false;
                }
            }
            return ready;
        });
    }

    public int postRestore(AtomicReference<VssAsync> out) {
        return restoreStep(out, VssWriterState.VSS_WS_FAILED_AT_POST_RESTORE, (classId, c) -> {
            Optional<VssExamineWriterMetadata.Component> metadata = metadataComponent(classId, c);
            if (c.fileRestoreStatus == VssFileRestoreStatus.VSS_RS_FAILED
                || (metadata.isPresent() && !filesPresent(metadata.get()))) {
                c.postRestoreFailureMsg = "The files of " + c.name + " were not restored";
                return false;
            }
            return true;
        });
    }

    /**
     * Any volume the host knows is reported supported here, and no provider is asked. VSS answers
     * for the providers and can set the result to false.
     */
    public int isVolumeSupported(String volumeName, AtomicBoolean out) {
        if (!s.host.findVolume(volumeName).isPresent()) {
            return VSS_E_OBJECT_NOT_FOUND;
        }
        out.set(true);
        return S_OK;
    }

    /**
     * The repair flag is ignored in this stub; only the sub-component's path and name are kept.
     * VSS records the repair flag for the writer.
     */
    public int addRestoreSubComponent(UUID writerClassId, VssComponentType type, String logicalPath,
                                      String componentName, String subLogicalPath, String subComponentName,
                                      boolean repair) {
        return withComponent(writerClassId, null, type, logicalPath, componentName,
            c -> c.restoreSubcomponents.add(subLogicalPath + "\\" + subComponentName));
    }

    /**
     * Adds the volume to the snapshot set, with the host's provider when the id is null.
     */
    public int addToSnapshotSet(String volumeName, UUID providerIdOrNull, AtomicReference<UUID> snapshotId) {
        if (s.document == null || s.document.snapshotSetId == null) {
            return VSS_E_BAD_STATE;
        }
        if (providerIdOrNull != null && !providerIdOrNull.equals(VssProviderProperties.HOST_PROVIDER.id)) {
            return VSS_E_PROVIDER_NOT_REGISTERED;
        }
        if (!s.host.findVolume(volumeName).isPresent()) {
            return VSS_E_VOLUME_NOT_SUPPORTED;
        }
        if (s.volumesToSnapshot.containsValue(volumeName)) {
            return VSS_E_OBJECT_ALREADY_EXISTS;
        }
        UUID id = UUID.randomUUID();
        s.volumesToSnapshot.put(id, volumeName);
        snapshotId.set(id);
        return S_OK;
    }

    /**
     * Copies each volume of the set into the shadows folder; the writers then wait for the backup
     * to complete.
     */
    public int doSnapshotSet(AtomicReference<VssAsync> out) {
        out.set(new VssAsync(strRes, () -> {
            if (s.document == null || s.document.snapshotSetId == null || s.volumesToSnapshot.isEmpty()) {
                return VSS_E_BAD_STATE;
            }
            for (Map.Entry<UUID, String> volume : s.volumesToSnapshot.entrySet()) {
                Shadow shadow = new Shadow();
                shadow.id = volume.getKey();
                shadow.snapshotSetId = s.document.snapshotSetId;
                shadow.volumeName = volume.getValue();
                shadow.persistent = s.context.isSet(VssVolumeSnapshotAttributes.PERSISTENT);
                try {
                    copy(s.host.findVolume(volume.getValue()).get(), s.host.getShadowsDir().resolve(shadow.id.toString()));
                    Files.write(shadowFile(shadow.id), VssExamineWriterMetadata.MAPPER.writeValueAsBytes(shadow));
                    s.shadowsMade.add(shadow.id);
                } catch (IOException ex) {
                    return E_UNEXPECTED;
                }
            }
            new ArrayList<>(s.writerStates.values()).stream()
                .filter(w -> w.getWriterState() == VssWriterState.VSS_WS_STABLE)
                .forEach(w -> setState(w.getClassId(), w.getInstanceId(), VssWriterState.VSS_WS_WAITING_FOR_BACKUP_COMPLETE, S_OK));
            return S_OK;
        }));
        return S_OK;
    }

    /**
     * The writers go back to stable and the shadow copies of the set are deleted.
     */
    public int abortBackup() {
        new ArrayList<>(s.writerStates.values())
            .forEach(w -> setState(w.getClassId(), w.getInstanceId(), VssWriterState.VSS_WS_STABLE, S_OK));
        if (s.document != null && s.document.snapshotSetId != null) {
            deleteSnapshots(s.document.snapshotSetId, VssObjectType.VSS_OBJECT_SNAPSHOT_SET, true, new AtomicInteger(),
                new AtomicReference<>());
        }
        return S_OK;
    }

    /**
     * Only whole snapshot sets can be deleted in this stub, and forceDelete is ignored. VSS also
     * deletes a single shadow copy by its id when the type is VSS_OBJECT_SNAPSHOT.
     */
    public int deleteSnapshots(UUID id, VssObjectType type, boolean forceDelete, AtomicInteger deletedCount,
                               AtomicReference<UUID> nonDeletedId) {
        if (type != VssObjectType.VSS_OBJECT_SNAPSHOT_SET) {
            return E_INVALIDARG;
        }
        List<Shadow> shadows = shadows().stream().filter(sh -> id.equals(sh.snapshotSetId)).collect(Collectors.toList());
        if (shadows.isEmpty()) {
            return VSS_E_OBJECT_NOT_FOUND;
        }
        for (Shadow shadow : shadows) {
            try {
                delete(shadow.id);
                deletedCount.incrementAndGet();
            } catch (IOException ex) {
                nonDeletedId.set(shadow.id);
                return E_UNEXPECTED;
            }
        }
        return S_OK;
    }

    public int saveAsXML(AtomicReference<String> out) {
        if (s.document == null) {
            return VSS_E_BAD_STATE;
        }
        try {
            out.set(VssExamineWriterMetadata.MAPPER.writeValueAsString(s.document));
            return S_OK;
        } catch (JsonProcessingException ex) {
            return E_UNEXPECTED;
        }
    }

    public int query(VssObjectType type, AtomicReference<VssEnumObject> out) {
        if (type != VssObjectType.VSS_OBJECT_PROVIDER) {
            return E_INVALIDARG;
        }
        out.set(new VssEnumObject(List.of(Win32Services.register(VssProviderProperties.HOST_PROVIDER))));
        return S_OK;
    }

    public int getSnapshotProperties(UUID snapshotId, AtomicReference<VssSnapshotProperties> out) {
        Optional<Shadow> shadow = shadows().stream().filter(sh -> sh.id.equals(snapshotId)).findFirst();
        if (!shadow.isPresent()) {
            return VSS_E_OBJECT_NOT_FOUND;
        }
        out.set(objectPropertiesFactory.snapshot(shadow.get(), s.host.getShadowsDir().resolve(snapshotId.toString())));
        return S_OK;
    }

    /**
     * Drops one reference; the last one deletes the shadow copies made here that are not
     * persistent. Returns the references left.
     */
    public int release() {
        if (--s.references == 0) {
            for (UUID id : s.shadowsMade) {
                shadows().stream().filter(sh -> sh.id.equals(id) && !sh.persistent).forEach(sh -> {
                    try {
                        delete(sh.id);
                    } catch (IOException ex) {
                        throw new UncheckedIOException(ex);
                    }
                });
            }
            win32.releaseComObject(handle);
        }
        return s.references;
    }

    static int item(List<?> list, int index, AtomicLong out) {
        if (index < 0 || index >= list.size()) {
            return E_INVALIDARG;
        }
        out.set(Win32Services.register(list.get(index)));
        return S_OK;
    }

    static <T> int optional(T value, AtomicReference<T> out) {
        out.set(value);
        return value != null ? S_OK : S_FALSE;
    }

    private void setState(UUID classId, UUID instanceId, VssWriterState state, int error) {
        VssWriterId id = new VssWriterId(classId, instanceId);
        String name = s.writers == null ? "" : s.writers.stream().filter(w -> w.classId.equals(classId)
            && w.instanceId.equals(instanceId)).map(w -> w.name).findFirst().orElse("");
        s.writerStates.put(id, new VssWriterStatus(id, name, state, error));
    }

    /**
     * The asynchronous restore step: the step runs on each component selected for restore, with the
     * class id of its writer, and tells whether it went well; a writer with a status is then stable,
     * or in the failed state when the step failed on any of its components.
     */
    private int restoreStep(AtomicReference<VssAsync> out, VssWriterState failedState,
                            BiPredicate<UUID, ComponentEntry> componentStep) {
        out.set(new VssAsync(strRes, () -> {
            if (s.document == null) {
                return VSS_E_BAD_STATE;
            }
            for (WriterEntry entry : s.document.writers) {
                boolean ready = true;
                for (ComponentEntry c : entry.components) {
                    if (c.selectedForRestore) {
                        ready &= componentStep.test(entry.classId, c);
                    }
                }
                if (s.writerStates.containsKey(new VssWriterId(entry.classId, entry.instanceId))) {
                    setState(entry.classId, entry.instanceId, ready ? VssWriterState.VSS_WS_STABLE : failedState,
                        ready ? S_OK : VSS_E_WRITERERROR_NONRETRYABLE);
                }
            }
            return S_OK;
        }));
        return S_OK;
    }

    private int withComponent(UUID classId, UUID instanceIdOrNull, VssComponentType type, String logicalPath, String name,
                              Consumer<ComponentEntry> change) {
        if (s.document == null) {
            return VSS_E_BAD_STATE;
        }
        Optional<ComponentEntry> component = findComponent(classId, instanceIdOrNull, type, logicalPath, name);
        if (!component.isPresent()) {
            return VSS_E_OBJECT_NOT_FOUND;
        }
        change.accept(component.get());
        return S_OK;
    }

    private Optional<ComponentEntry> findComponent(UUID classId, UUID instanceIdOrNull, VssComponentType type,
                                                   String logicalPath, String name) {
        return s.document.writers.stream()
            .filter(w -> w.classId.equals(classId) && (instanceIdOrNull == null || w.instanceId.equals(instanceIdOrNull)))
            .flatMap(w -> w.components.stream())
            .filter(c -> c.type == type && Objects.equals(c.logicalPath, logicalPath) && c.name.equalsIgnoreCase(name))
            .findFirst();
    }

    private Optional<VssExamineWriterMetadata.Component> metadataComponent(UUID classId, ComponentEntry c) {
        return s.writers == null ? Optional.empty() : s.writers.stream().filter(w -> w.classId.equals(classId))
            .findFirst().flatMap(w -> metadataComponent(w, c.type, c.logicalPath, c.name));
    }

    private static Optional<VssExamineWriterMetadata.Component> metadataComponent(VssExamineWriterMetadata.Writer writer,
                                                                                  VssComponentType type, String logicalPath,
                                                                                  String name) {
        return writer.components.stream()
            .filter(c -> c.type == type && Objects.equals(c.logicalPath, logicalPath) && c.name.equalsIgnoreCase(name))
            .findFirst();
    }

    private static List<VssExamineWriterMetadata.FileDescriptor> files(Optional<VssExamineWriterMetadata.Component> component) {
        return component.map(c -> Stream.of(c.files, c.databaseFiles, c.databaseLogFiles).flatMap(List::stream)
            .collect(Collectors.toList())).orElse(List.of());
    }

    /**
     * True when every file set of the component has a file matching its file spec.
     */
    private boolean filesPresent(VssExamineWriterMetadata.Component component) {
        for (VssExamineWriterMetadata.FileDescriptor fd : files(Optional.of(component))) {
            Path folder = Paths.get(fd.path);
            PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + fd.fileSpec);
            try (Stream<Path> found = fd.recursive ? Files.walk(folder) : Files.list(folder)) {
                if (found.noneMatch(f -> Files.isRegularFile(f) && matcher.matches(f.getFileName()))) {
                    return false;
                }
            } catch (IOException ex) {
                return false;
            }
        }
        return true;
    }

    private List<Shadow> shadows() {
        try (Stream<Path> files = Files.list(s.host.getShadowsDir())) {
            List<Shadow> shadows = new ArrayList<>();
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).collect(Collectors.toList())) {
                shadows.add(VssExamineWriterMetadata.MAPPER.readValue(file.toFile(), Shadow.class));
            }
            return shadows;
        } catch (NoSuchFileException ex) {
            return List.of();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private Path shadowFile(UUID id) {
        return s.host.getShadowsDir().resolve(id + ".json");
    }

    private static void copy(Path volume, Path target) throws IOException {
        Files.createDirectories(target.getParent());
        try (Stream<Path> files = Files.walk(volume)) {
            for (Path file : files.collect(Collectors.toList())) {
                Files.copy(file, target.resolve(volume.relativize(file).toString()), StandardCopyOption.COPY_ATTRIBUTES,
                    LinkOption.NOFOLLOW_LINKS);
            }
        }
    }

    private void delete(UUID id) throws IOException {
        Path copy = s.host.getShadowsDir().resolve(id.toString());
        if (Files.exists(copy)) {
            try (Stream<Path> files = Files.walk(copy)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(file);
                }
            }
        }
        Files.deleteIfExists(shadowFile(id));
    }
}
