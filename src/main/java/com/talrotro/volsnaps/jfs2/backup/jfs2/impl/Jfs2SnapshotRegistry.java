/*
 * Keeps a persistent record of the JFS2 snapshots, internal or external, that were registered
 * here, stored as a JSON file in the configured data directory. The constructor loads the file
 * once, and each add or delete changes the in-memory list and then rewrites the whole file.
 * Loading drops entries that fail validation, and a missing or unreadable file gives an empty
 * list. Write failures are only logged, so the file and the in-memory list can drift apart. The
 * class is registered as a Spring service only when AixCondition matches.
 */
package com.talrotro.volsnaps.jfs2.backup.jfs2.impl;

import com.jalvelio.common.StringResource;
import com.jalvelio.config.AixCondition;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.shared.settings.DataDirectorySetting;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

@Service
@Conditional(AixCondition.class)
@SuppressWarnings("java:S1192")
public class Jfs2SnapshotRegistry {

    private static final Logger log = LoggerFactory.getLogger(Jfs2SnapshotRegistry.class);

    private static final String REGISTRY_MODEL_NAME = "Jfs2SnapshotRegistry.json";

    private final SettingStore settingStore;
    private final DataDirectorySetting dataDirectorySetting;
    private final ObjectMapper objectMapper;
    private final StringResource strRes;
    /**
     * The list that loadRegistry returns; add and delete change it in place, and every save writes
     * its current contents.
     */
    private final List<Snapshot> snapshots;

    public enum Type { INTERNAL, EXTERNAL }

    @Autowired
    public Jfs2SnapshotRegistry(SettingStore settingStore, DataDirectorySetting dataDirectorySetting, ObjectMapper objectMapper, StringResource strRes) {
        this.settingStore = settingStore;
        this.dataDirectorySetting = dataDirectorySetting;
        this.objectMapper = objectMapper;
        this.strRes = strRes;

        // The file is read only here, at construction, so edits made to it later by anything else
        // are not seen until a new instance is created.
        this.snapshots = loadRegistry();
    }

    /**
     * This is a read-only view backed by the live list, so snapshots added or deleted later show
     * up through a view that was taken earlier.
     */
    List<Snapshot> getSnapshots() {
        return Collections.unmodifiableList(snapshots);
    }

    void addInternalSnapshot(String volumeName, Path mountPoint, String name) {
        // An internal snapshot is stored with a null logical volume and deleteLogicalVolume false,
        // which is the only shape isValid accepts for INTERNAL on reload.
        snapshots.add(new Snapshot(Preconditions.checkNotNull(volumeName),null , Preconditions.checkNotNull(mountPoint), Preconditions.checkNotNull(name), Type.INTERNAL, false));
        saveRegistry();
    }

    void addExternalSnapshot(String volumeName, Path mountPoint, String name, String logicalVolume, boolean deleteLogicalVolume) {
        // An external snapshot must carry a logical volume, since isValid rejects EXTERNAL entries
        // without one when the file is loaded again.
        snapshots.add(new Snapshot(Preconditions.checkNotNull(volumeName), Preconditions.checkNotNull(logicalVolume), Preconditions.checkNotNull(mountPoint), Preconditions.checkNotNull(name), Type.EXTERNAL, deleteLogicalVolume));
        saveRegistry();
    }

    /**
     * Removes only the first entry whose volume name and snapshot name both match, and saves only
     * in that case. With no match, or with null arguments, nothing is removed and the file is left
     * as it is.
     */
    void deleteSnapshot(String volumeName, String snapshotName) {
        Iterator<Snapshot> iterator = snapshots.iterator();
        while (iterator.hasNext()) {
            Snapshot snap = iterator.next();
            if (snap.getVolumeName().equals(volumeName) && snap.getName().equals(snapshotName)) {
                iterator.remove();
                saveRegistry();
                return;
            }
        }
    }

    private List<Snapshot> loadRegistry() {
        Path registryFile = getRegistryFile();
        try (Reader reader = Files.newBufferedReader(registryFile, StandardCharsets.UTF_8)) {
            SnapshotSet registry = objectMapper.readerFor(SnapshotSet.class).readValue(reader);
            return registry.getSnapshots().stream().filter(this::validateOnLoad).collect(Collectors.toList());
        }
        catch (NoSuchFileException ignored) {
            log.debug("No JFS2 snapshot registry found");
        }
        catch (IOException ex) {
            log.warn(strRes.format("jfs2.snapshot.registry.load.from.0.failed", registryFile), ex);
        }
        // Reached when the file is missing or cannot be read or parsed, so the service still
        // starts with an empty, writable list.
        return new ArrayList<>();
    }

    private boolean validateOnLoad(Snapshot snapshot) {
        boolean valid = isValid(snapshot);
        if (!valid) {
            log.debug("Ignoring invalid snapshot registry entry {}", snapshot);
        }
        return valid;
    }

    /**
     * The four required fields must be non-null, and a logical volume must be present exactly when
     * the type is EXTERNAL. For example, an INTERNAL entry with logicalVolume "lv01" is rejected,
     * as is an EXTERNAL entry without one.
     */
    private boolean isValid(Snapshot snapshot) {
        return snapshot.getType() != null
                && snapshot.getMountPoint() != null
                && snapshot.getName() != null
                && snapshot.getVolumeName() != null
                && (snapshot.getType() == Type.EXTERNAL && snapshot.getLogicalVolume().isPresent()
                        || snapshot.getType() == Type.INTERNAL && !snapshot.getLogicalVolume().isPresent());
    }

    /**
     * Overwrites the entire file with the current list. An IOException is logged and not rethrown,
     * so callers cannot tell that the change was not persisted.
     */
    private void saveRegistry() {
        Path registryFile = getRegistryFile();
        try (Writer writer = Files.newBufferedWriter(registryFile, StandardCharsets.UTF_8)) {
            objectMapper.writerFor(SnapshotSet.class).writeValue(writer, new SnapshotSet(snapshots));
        }
        catch (IOException ex) {
            log.warn(strRes.format("jfs2.snapshot.registry.save.to.0.failed", registryFile), ex);
        }
    }

    private Path getRegistryFile() {
        // The data directory setting is read on every call, so load and save use whatever value
        // the setting holds at that moment.
        return Paths.get(dataDirectorySetting.getValue(settingStore)).resolve(REGISTRY_MODEL_NAME);
    }


    /**
     * The top-level JSON object, which holds a single "snapshots" array.
     */
    static class SnapshotSet {
        private final List<Snapshot> snapshots;

        @JsonCreator
        SnapshotSet(@JsonProperty("snapshots") List<Snapshot> snapshots) {
            // A missing or null "snapshots" property becomes an empty list, so the stream in
            // loadRegistry always has something to work on.
            this.snapshots = snapshots != null ? snapshots : Collections.emptyList();
        }

        public List<Snapshot> getSnapshots() {
            return snapshots;
        }
    }

    @SuppressWarnings("java:S2160")
    static class Snapshot {
        private final String volumeName;
        private final String logicalVolume;
        private final Path mountPoint;
        private final String name;
        private final Type type;
        private final boolean deleteLogicalVolume;

        @JsonCreator
        Snapshot(@JsonProperty("volumeName") String volumeName, @JsonProperty("logicalVolume") String logicalVolume, @JsonProperty("mountPoint") Path mountPoint, @JsonProperty("name") String name, @JsonProperty("type") Type type, @JsonProperty("deleteLogicalVolume") boolean deleteLogicalVolume) {
            this.volumeName = volumeName;
            this.logicalVolume = logicalVolume;
            this.mountPoint = mountPoint;
            this.name = name;
            this.type = type;
            this.deleteLogicalVolume = deleteLogicalVolume;
        }

        public String getVolumeName() {
            return volumeName;
        }

        @SuppressWarnings("squid:S3824")
        public Optional<String> getLogicalVolume() {
            // Stored as a nullable field but exposed as an Optional; isValid uses its presence to
            // check the type rule.
            return Optional.ofNullable(logicalVolume);
        }

        public Path getMountPoint() {
            return mountPoint;
        }

        public String getName() {
            return name;
        }

        public Type getType() {
            return type;
        }

        public boolean isDeleteLogicalVolume() {
            return deleteLogicalVolume;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Snapshot snapshot = (Snapshot) o;
            // Compares all six fields, matching hashCode, so two entries are equal only if they
            // agree on the type and on the delete flag as well.
            return deleteLogicalVolume == snapshot.deleteLogicalVolume &&
                    Objects.equals(volumeName, snapshot.volumeName) &&
                    Objects.equals(logicalVolume, snapshot.logicalVolume) &&
                    Objects.equals(mountPoint, snapshot.mountPoint) &&
                    Objects.equals(name, snapshot.name) &&
                    type == snapshot.type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(volumeName, logicalVolume, mountPoint, name, type, deleteLogicalVolume);
        }

        @Override
        public String toString() {
            // The logical volume is quoted only when present, so a missing value prints as bare
            // null and cannot be confused with the text "null".
            return "Snapshot{" +
                    "volumeName=" + volumeName +
                    ", logicalVolume=" + (logicalVolume == null ? "null" : "'" + logicalVolume + "'") +
                    ", mountPoint=" + mountPoint +
                    ", name='" + name + '\'' +
                    ", type=" + type +
                    ", deleteLogicalVolume=" + deleteLogicalVolume +
                    '}';
        }
    }
}
