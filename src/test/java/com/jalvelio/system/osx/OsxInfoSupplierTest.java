package com.jalvelio.system.osx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.system.OsInfo;
import com.jalvelio.common.system.OsVariant;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class OsxInfoSupplierTest {

    /**
     * A relative path, so it resolves against the working directory the tests run in.
     */
    private static final Path STAND_IN = Paths.get("stubs/osx");

    @AfterEach
    void tearDown() {
        System.clearProperty(OsxSystemInfoReader.CORE_SERVICES_DIR_PROPERTY);
    }

    @Test
    void readsTheSystemVersionOfTheStandIn() {
        OsInfo info = infoOf(STAND_IN);
        assertEquals(OsVariant.MACOS_MONTEREY, info.getOsVariant());
        assertEquals("12.6.1", info.getOsVersion().getVersion());
    }

    @ParameterizedTest
    @CsvSource({"10.15.7, MACOS_CATALINA", "10.16, MACOS_BIG_SUR", "13.6.1, MACOS_VENTURA", "14.1, MACOS_UNKNOWN"})
    void versionIsMappedToItsVariant(String version, OsVariant variant, @TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("SystemVersion.plist"),
            Files.readString(STAND_IN.resolve("SystemVersion.plist")).replace("12.6.1", version));
        assertEquals(variant, infoOf(dir).getOsVariant());
    }

    @Test
    void noSystemVersionGivesAnUnknownMacOs(@TempDir Path dir) {
        OsInfo info = infoOf(dir);
        assertEquals(OsVariant.MACOS_UNKNOWN, info.getOsVariant());
        // Without a plist the variant is unknown and the version is an empty string, with no
        // exception.
        assertEquals("", info.getOsVersion().getVersion());
    }

    private static OsInfo infoOf(Path coreServices) {
        System.setProperty(OsxSystemInfoReader.CORE_SERVICES_DIR_PROPERTY, coreServices.toString());
        return new OsxInfoSupplier(new StringResource()).getInfo();
    }
}
