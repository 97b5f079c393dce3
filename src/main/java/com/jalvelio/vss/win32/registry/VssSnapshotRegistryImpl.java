/*
 * Keeps a list of snapshot-set records in one JSON file under the config directory. add turns the
 * snapshot map into an entry, reads the current list through getSnapshots, appends the entry and
 * rewrites the whole file. set replaces the stored list outright. A missing or empty file reads as
 * an empty list.
 */
package com.jalvelio.vss.win32.registry;

import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.file.FileService;
import com.jalvelio.vss.snapshot.VssSnapshot;
import com.jalvelio.vss.snapshot.VssSnapshotRegistry;
import com.jalvelio.vss.snapshot.VssSnapshotRegistryEntry;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class VssSnapshotRegistryImpl implements VssSnapshotRegistry {
    private final FileService fileService;
    private final ObjectMapper objectMapper;
    private final ConfigPath configPath;


    public VssSnapshotRegistryImpl(FileService fileService, ObjectMapper objectMapper, ConfigPath configPath) {
        this.fileService = fileService;
        this.objectMapper = objectMapper;
        this.configPath = configPath;
    }

    @Override
    public void add(String backupDate, UUID snapshotSetId, Map<String, VssSnapshot> snapshots) throws IOException {
        // One Volume per map entry: the key, paired with that snapshot's id as text. An empty map
        // gives an entry with no volumes.
        List<VssSnapshotRegistryEntry.Volume> volumes = snapshots.entrySet().stream()
                .map(snapshotEntry -> new VssSnapshotRegistryEntry.Volume(snapshotEntry.getKey(), snapshotEntry.getValue().getId().toString()))
                .collect(Collectors.toList());

        VssSnapshotRegistryEntry entry = new VssSnapshotRegistryEntry(snapshotSetId.toString(), backupDate, volumes);
        // Appends to the list just read, so earlier entries, including ones with the same set id,
        // are kept.
        List<VssSnapshotRegistryEntry> entries = getSnapshots();
        entries.add(entry);

        saveEntries(entries);
    }

    @Override
    public void set(List<VssSnapshotRegistryEntry> entries) throws IOException {
        saveEntries(entries);
    }

    @Override
    public List<VssSnapshotRegistryEntry> getSnapshots() throws IOException {
        // A missing file and a zero-byte file both return a new mutable list, which add then
        // appends to.
        if (!fileService.exists(location())) {
            return new ArrayList<>();
        }

        byte[] bytes = fileService.readAllBytes(location());

        if (bytes.length == 0) {
            return new ArrayList<>();
        }

        // The anonymous subclass keeps the element type, so Jackson builds entry objects rather
        // than plain maps.
        TypeReference<List<VssSnapshotRegistryEntry>> typeRef = new TypeReference<List<VssSnapshotRegistryEntry>>() {};

        return objectMapper.readValue(bytes, typeRef);
    }

    private void saveEntries(List<VssSnapshotRegistryEntry> entries) throws IOException {
        fileService.write(location(), objectMapper.writeValueAsBytes(entries));
    }

    private Path location() {
        return configPath.resolve("VssSnapshotRegistryModel.json");
    }
}
