package com.talrotro.disk.aix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.stream.DecoupledIOSettings;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.disk.unix.Stat;
import com.jalvelio.disk.unix.UnixStorageSystem;
import com.sun.jna.NativeLong;
import com.talrotro.aix.LibC;
import com.talrotro.aix.StandInAixHost;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AIX storage system service as AixStorageSystemConfig builds it, on the stand-in AIX host and
 * the a5native stand-in.
 */
class AixStorageSystemServiceTest {

    private static final TreePathFactory PATHS = new TreePathFactory(true);

    @TempDir
    Path dir;

    @Test
    void mountPointsAreTheHostsMountsWithTheAddedVolumes() throws Exception {
        StandInAixHost host = new StandInAixHost(dir.resolve("aix"));
        Path data = host.addJfs2("data", "/dev/fslv00", 100, false);
        Path nfs = Files.createDirectories(dir.resolve("mnt/nfs"));
        // Adds a root mount, a read-only NFS mount, a mount whose point was never created, and a
        // second, read-only entry for the data mount point. The assertions below show the missing
        // point dropped and the later data entry replacing the one written by addJfs2.
        host.append("mnttab", "/dev/hd4 / jfs2 rw\nsrv1:/export " + nfs + " nfs3 ro\n"
            + "/dev/fslv07 " + dir.resolve("gone") + " jfs2 rw\n/dev/fslv05 " + data + " jfs2 ro\n");
        Path fake = Files.createDirectories(dir.resolve("fake"));

        // getStorageSystem gets the fake folder as an additional mount point, so it appears in the
        // result although mnttab never names it.
        UnixStorageSystem storage = (UnixStorageSystem) new AixStorageSystemConfig().aixStorageSystemService(new DecoupledIOSettings(),
            List.of(), List.of(), List.of(), List.of(), List.of(), new StringResource()).getStorageSystem(null, List.of(tp(fake)));
        storage.addNetworkVolume("/net/share");

        // The expected set holds neither / nor the never-created mount point, while the NFS mount
        // counts even though it is read-only.
        assertEquals(Set.of(tp(data), tp(nfs), tp(fake), PATHS.parse("/net/share")), storage.getMountPoints());
        // readOnly follows the mnttab option, rw giving false and ro true. The list comparison
        // also fixes the order the finder yields: /, then the data mount, then the NFS mount,
        // which is not the order of the lines in mnttab.
        assertEquals(List.of("/dev/hd4 / jfs2 false", "/dev/fslv05 " + data + " jfs2 true", "srv1:/export " + nfs + " nfs3 true"),
            new AixMountPointFinder(FileService.INSTANCE, PATHS, new StringResource()).getMountPointInfoSet().stream()
                .map(info -> info.from + " " + info.to + " " + info.fsType + " " + info.readOnly.get())
                .collect(Collectors.toList()));
    }

    @Test
    void statTellsWhatThisMachinesStatTells() throws Exception {
        Path file = Files.writeString(dir.resolve("file"), "hello");
        Path link = Files.createSymbolicLink(dir.resolve("link"), file);
        StatProvider statProvider = new StatProvider();

        Stat stat = statProvider.stat(file.toString());
        assertEquals(5, stat.getSize());
        assertEquals(Files.getAttribute(file, "unix:ino"), stat.getInodeNumber());
        // Masking with 07777 keeps only the permission, setuid, setgid and sticky bits, so getMode
        // must return the mode without its file-type bits.
        assertEquals((int) Files.getAttribute(file, "unix:mode") & 07777, stat.getMode());
        assertEquals(Files.getLastModifiedTime(file).toMillis(), stat.getLastModifiedTime());
        assertTrue(stat.isRegularFile() && stat.getRDeviceNumber().isEmpty());
        // Stat on the link reports a link rather than the regular file it points to, so links are
        // not followed.
        assertTrue(statProvider.stat(link.toString()).isSymbolicLink());
        assertTrue(statProvider.stat(dir.toString()).isDirectory());
        Stat devNull = statProvider.stat("/dev/null");
        assertTrue(devNull.isCharacterDevice());
        // On Linux /dev/null is character device 1,3, which the split of the rdev into major and
        // minor must reproduce.
        assertEquals(List.of(1, 3), List.of(devNull.getRDeviceNumber().get().getMajor(), devNull.getRDeviceNumber().get().getMinor()));
        assertThrows(IOException.class, () -> statProvider.stat(dir.resolve("missing").toString()));
    }

    @Test
    void aVmountReadsItsDataEntriesFromItsMemory() {
        LibC.vmount vmt = new LibC.vmount(100);
        // The entries follow the header's seven ints and its file system id; the object ends the data.
        int entries = 7 * Integer.BYTES + NativeLong.SIZE;
        byte[] object = "/dev/fslv00".getBytes(StandardCharsets.US_ASCII);
        vmt.getPointer().write(100 - object.length, object, 0, object.length);
        // Each data entry is a pair of shorts, offset then size, four bytes apart by index. For
        // the 11-byte object the offset is 100 - 11 = 89, pointing at the bytes written at the end
        // of the 100-byte block.
        vmt.getPointer().setShort(entries + 4 * LibC.VMT_OBJECT, (short) (100 - object.length));
        vmt.getPointer().setShort(entries + 4 * LibC.VMT_OBJECT + 2, (short) object.length);
        // read copies the native memory just written into the structure's Java fields, since JNA
        // does not do that on its own after raw pointer writes.
        vmt.read();
        assertArrayEquals(object, vmt.vmt_data(LibC.VMT_OBJECT));
    }

    private static TreePath tp(Path path) {
        return PATHS.parse(path.toString());
    }
}
