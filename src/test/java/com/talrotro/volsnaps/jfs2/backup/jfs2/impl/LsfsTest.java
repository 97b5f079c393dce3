package com.talrotro.volsnaps.jfs2.backup.jfs2.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalvelio.common.StringResource;
import com.talrotro.aix.StandInAixHost;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Exception;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Volume;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LsfsTest {

    @Test
    void listsTheLocalJfs2FileSystemsAndSkipsOneWithABadSize(@TempDir Path dir) throws Exception {
        StandInAixHost host = new StandInAixHost(dir);
        Path data = host.addJfs2("data", "/dev/fslv00", 2048, true);
        Path logs = host.addJfs2("logs", "/dev/fslv01", 512, false);
        // Three stanzas that must be left out of the result: one whose vfs is jfs, one with a
        // nodename, and one whose size 12x is not a number.
        host.append("filesystems", "/old:\n\tdev = /dev/hd10\n\tvfs = jfs\n\tsize = 10\n\n"
            + "/remote:\n\tdev = /export/r\n\tvfs = jfs2\n\tnodename = srv1\n\tsize = 10\n\n"
            + "/bad:\n\tdev = /dev/fslv09\n\tvfs = jfs2\n\tsize = 12x\n\n");
        Lsfs lsfs = new Lsfs(host.shellProcessor(), new StringResource());

        // List equality depends on order, so the volumes must come back in the order addJfs2 was
        // called.
        assertEquals(List.of(new Jfs2Volume("/dev/fslv00", data, 2048, true), new Jfs2Volume("/dev/fslv01", logs, 512, false)),
            lsfs.getJfs2Filesystems());

        // The second call on the same Lsfs must fail, so the listing cannot be kept from the first
        // call.
        Files.delete(host.etc("filesystems"));
        assertThrows(Jfs2Exception.class, lsfs::getJfs2Filesystems);
    }
}
