/*
 * Writes sample release files into a temporary etc directory and points LinuxReleaseInfoReader at
 * it with a system property. It then checks the OS variant and version that LinuxInfoSupplier
 * reports, and those of the LinuxFsbSystemInfoSupplier built over it. Each case gives files by
 * path relative to that directory, the expected variant, the OS version taken from VERSION_ID, and
 * the FSB version, which can come from another file. The property is cleared after each case so
 * later cases and classes do not read this directory.
 */
package com.jalvelio.system.linux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.system.OsInfo;
import com.jalvelio.common.system.OsVariant;
import com.jalvelio.common.system.OsVersion;
import com.jalvelio.common.system.linux.LinuxFsbSystemInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * LinuxInfoSupplier and LinuxFsbSystemInfoSupplier on sample release files.
 */
class LinuxInfoSupplierTest {

    /**
     * A new folder for each case, so one case's files never reach the next.
     */
    @TempDir
    Path etc;

    @AfterEach
    void tearDown() {
        System.clearProperty(LinuxReleaseInfoReader.ETC_DIR_PROPERTY);
    }

    static Stream<Arguments> releases() {
        // Ubuntu is the plain case. Linux Mint counts as UBUNTU through
        // upstream-release/lsb-release but keeps its own 21.2. CentOS has OS version 7 from
        // VERSION_ID while redhat-release gives 7.9 for FSB. A comment line and single quotes
        // still give openSUSE 15.5. Debian is an UNKNOWN variant that still has a version, and no
        // files give UNKNOWN with empty versions.
        return Stream.of(
            arguments(Map.of("os-release", "NAME=\"Ubuntu\"\nVERSION=\"22.04.3 LTS (Jammy Jellyfish)\"\nID=ubuntu\n"
                + "PRETTY_NAME=\"Ubuntu 22.04.3 LTS\"\nVERSION_ID=\"22.04\"\n"), OsVariant.UBUNTU, "22.04", "22.04"),
            arguments(Map.of("os-release", "ID=linuxmint\nVERSION=\"21.2 (Victoria)\"\nVERSION_ID=\"21.2\"\n",
                "upstream-release/lsb-release", "DISTRIB_ID=Ubuntu\nDISTRIB_RELEASE=22.04\n"), OsVariant.UBUNTU, "21.2", "21.2"),
            arguments(Map.of("os-release", "ID=\"centos\"\nVERSION=\"7 (Core)\"\nVERSION_ID=\"7\"\n",
                "redhat-release", "CentOS Linux release 7.9.2009 (Core)\n"), OsVariant.CENTOS, "7", "7.9"),
            arguments(Map.of("os-release", "ID=\"rhel\"\nVERSION=\"8.6 (Ootpa)\"\nVERSION_ID=\"8.6\"\n"), OsVariant.RHEL, "8.6", "8.6"),
            arguments(Map.of("os-release", "# openSUSE\nID=\"opensuse-leap\"\nVERSION_ID='15.5'\n"), OsVariant.OPENSUSE, "15.5", "15.5"),
            arguments(Map.of("os-release", "ID=debian\nVERSION_ID=\"12\"\n"), OsVariant.UNKNOWN, "12", "12"),
            arguments(Map.of(), OsVariant.UNKNOWN, "", ""));
    }

    @ParameterizedTest
    @MethodSource("releases")
    void distributionAndVersionAreReadFromTheReleaseFiles(Map<String, String> files, OsVariant variant, String osVersion,
        String fsbVersion) throws IOException {
        for (Map.Entry<String, String> file : files.entrySet()) {
            // Creates parent folders so nested names such as upstream-release/lsb-release can be
            // written.
            Files.createDirectories(etc.resolve(file.getKey()).getParent());
            Files.writeString(etc.resolve(file.getKey()), file.getValue());
        }
        System.setProperty(LinuxReleaseInfoReader.ETC_DIR_PROPERTY, etc.toString());
        // The version supplier reads VERSION_ID and falls back to an empty string, which the
        // no-files case expects.
        LinuxInfoSupplier infoSupplier = new LinuxInfoSupplier(
            () -> new OsVersion(LinuxReleaseInfoReader.readFromOsRelease("VERSION_ID").orElse("")), new StringResource());

        OsInfo info = infoSupplier.getInfo();
        // The FSB supplier is built over the same info supplier, and the checks below expect both
        // to report the same variant.
        LinuxFsbSystemInfo fsbInfo = new LinuxFsbSystemInfoSupplier(infoSupplier).get();
        assertEquals(variant, info.getOsVariant());
        assertEquals(osVersion, info.getOsVersion().getVersion());
        assertEquals(variant, fsbInfo.getOsVariant());
        assertEquals(fsbVersion, fsbInfo.getVersion());
    }
}
