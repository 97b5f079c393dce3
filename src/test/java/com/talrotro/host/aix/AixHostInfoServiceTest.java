package com.talrotro.host.aix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrotro.aix.StandInAixHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AixHostInfoServiceTest {

    /**
     * Built before the host exists; the host's data root reaches the shim through the environment
     * variable set when the host is constructed.
     */
    private final AixHostInfoService service = new AixHostInfoService();

    @Test
    void memoryAndLparComeFromTheSystemConfiguration(@TempDir Path dir) throws Exception {
        StandInAixHost host = new StandInAixHost(dir);
        // With an empty systemcfg there is no memory figure and no LPAR name.
        assertEquals(OptionalLong.empty(), service.getTotalMemoryInBytes());
        assertFalse(service.isVirtualMachine());

        host.append("systemcfg", "physmem 8589934592\nlpar_name lpar01\n");
        assertEquals(OptionalLong.of(8589934592L), service.getTotalMemoryInBytes());
        assertTrue(service.isVirtualMachine());

        // Rewriting the file changes the answer, so nothing is cached between calls; an lpar_name
        // of NULL counts as no LPAR.
        Files.writeString(host.etc("systemcfg"), "lpar_name NULL\n");
        assertFalse(service.isVirtualMachine());
    }

    @Test
    void namesMayHoldAnyCharacterButTheSeparatorAndNul() {
        assertTrue(service.allCharsInFileNameLegal("a:b*?\\c"));
        assertFalse(service.allCharsInFileNameLegal("a/b"));
        assertFalse(service.allCharsInFolderNameLegal("a\0b"));
    }
}
