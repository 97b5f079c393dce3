package com.jalvelio.orarman;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The bin/rman of a test's Oracle home, which runs the stand-in stubs/oracle/bin/rman.
 */
public final class RmanStandIn {

    private RmanStandIn() {
    }

    /**
     * Writes home/bin/rman (creating the folders), executable.
     */
    public static Path install(Path home) throws Exception {
        // createDirectories returns the bin folder itself, so rman lands at home/bin/rman.
        Path rman = Files.createDirectories(home.resolve("bin")).resolve("rman");
        // The stand-in rman takes its classes from CLASSPATH.
        Files.writeString(rman, "#!/bin/sh\nCLASSPATH='" + System.getProperty("java.class.path") + "' exec '"
                + Path.of("stubs/oracle/bin/rman").toAbsolutePath() + "'\n");
        // setExecutable reports failure by returning false, so a failed permission change stops
        // the test here instead of later when rman is launched.
        assertTrue(rman.toFile().setExecutable(true));
        return rman;
    }
}
