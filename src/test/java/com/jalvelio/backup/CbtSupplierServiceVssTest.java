/*
 * Checks which chunks of a file the VSS change tracker reports as changed between two persistent
 * snapshots of a Windows test host, and that tracking is reported off once those snapshots are
 * removed. The supplier helper passes the earlier snapshot's shadow copy id in an ExtraMap and
 * pairs it with the later snapshot's id, using chunks of BLOCK bytes.
 */
package com.jalvelio.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jalvelio.backup.patching.ItemChunkChangedSet;
import com.jalvelio.common.extra.ExtraData;
import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.vss.win32.Win32TestHost;
import com.jalvelio.vss.win32.Win32VolumeShadowCopyService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Changed-block tracking of a file between two VSS snapshots, with the tracker factory of the
 * Windows configuration over the vsstracker stand-in.
 */
class CbtSupplierServiceVssTest {

    /**
     * Chunk size given to the supplier; the file holds four such chunks.
     */
    private static final int BLOCK = 4096;

    @TempDir
    Path configDir;

    @Test
    void changedBlocksOfAFileBetweenTwoSnapshots() throws Exception {
        try (Win32TestHost host = Win32TestHost.create()) {
            byte[] content = new byte[4 * BLOCK];
            Arrays.fill(content, (byte) 'a');
            Path file = host.volume().resolve("Data.bin");
            Files.write(file, content);
            Win32VolumeShadowCopyService vss = Win32TestHost.vss(configDir);
            UUID first = host.persistentSnapshot(vss, "1");
            // BLOCK + 10 = 4106 lies in chunk 1 of chunks 0 to 3, which are 4096 bytes each.
            content[BLOCK + 10] = 'b';
            Files.write(file, content);
            UUID second = host.persistentSnapshot(vss, "2");

            CbtSupplierService cbt = Win32TestHost.cbt(vss);
            CbtSupplierService.ForVolume volume = cbt.forVolume(new CbtSupplierService.Tracker.VolumeMountPoint() {
                @Override
                public String getVolumeName() {
                    return host.volumeName();
                }

                @Override
                public TreePath getPath() {
                    return host.mount();
                }
            });
            // The item's size is the file's 16384 bytes, four whole chunks.
            ScanItem item = new ScanItem(host.mount().append("data.bin"), content.length, 0, 0, 0);
            ItemChunkChangedSet changed = supplier(volume, first, second).getChangedSet(content.length, item);
            // chunk 1 holds the change; the last chunk always counts as changed
            assertEquals("[false, true, false, true]",
                Arrays.toString(IntStream.range(0, 4).mapToObj(changed::hasChanged).toArray()));

            // Removes every snapshot set in the registry, both of this test's included, so the
            // pair can no longer be compared and tracking must be reported off.
            vss.createSnapshotServices(issue -> { }).removeSnapshots(Win32TestHost.registry(configDir).getSnapshots()
                .stream().map(entry -> UUID.fromString(entry.getSnapshotSetId())).collect(Collectors.toList()));
            assertFalse(supplier(volume, first, second).changeTrackingEnabled(item));
        }
    }

    private static ItemChunkChangedSet.Supplier supplier(CbtSupplierService.ForVolume volume, UUID from, UUID to) {
        // The earlier snapshot's id goes under the key the tracker reads from the previous
        // backup's extra data.
        ExtraMap previous = new ExtraMap(Map.of("WIN32_VSS_SHADOW_COPY_ID", new ExtraData(from.toString())));
        return volume.create(Optional.of(CbtVssSnapshotPair.create(previous, to))).create(BLOCK);
    }
}
