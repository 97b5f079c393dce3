/*
 * Implements HostInfoService for AIX. Memory size and virtual-machine status come from the native
 * SystemInfo queries, file and folder names are checked against the UNIX illegal-character sets,
 * and path questions use java.nio Paths. AES acceleration is always reported absent, and CPU
 * details are always empty.
 */
package com.talrotro.host.aix;

import com.jalvelio.host.HostInfoService;
import com.jalvelio.host.IllegalFileChars;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.talrotro.aix.SystemInfo;

import java.nio.file.Paths;
import java.util.Optional;
import java.util.OptionalLong;

public class AixHostInfoService implements HostInfoService {
    @Override
    public String getName() {
        return "aix";
    }

    @Override
    public OptionalLong getTotalMemoryInBytes() {
        return SystemInfo.getPhysicalMemory();
    }

    @Override
    public boolean allCharsInFileNameLegal(String filename) {
        return IllegalFileChars.ForFiles.ON_UNIX.NotFound.in(filename);
    }

    @Override
    public boolean allCharsInFolderNameLegal(String folderName) {
        return IllegalFileChars.ForFolders.ON_UNIX.NotFound.in(folderName);
    }

    @Override
    public boolean isAbsolutePath(final String path) {
        // The guard returns false for null or empty input before Paths.get is called, since
        // Paths.get on null would throw.
        return !Strings.isNullOrEmpty(path) && Paths.get(path).isAbsolute();
    }

    @Override
    public boolean isSamePath(final String thisPath, final String thatPath) {
        // Both paths must be non-null and non-empty. Null throws NullPointerException, and an
        // empty string throws IllegalArgumentException.
        Preconditions.checkArgument(!Preconditions.checkNotNull(thisPath, "thisPath").isEmpty(), "thisPath empty");
        Preconditions.checkArgument(!Preconditions.checkNotNull(thatPath, "thatPath").isEmpty(), "thatPath empty");
        // Path equality does not normalize, so "/a/./b" and "/a/b" are reported as different.
        return Paths.get(thisPath).equals(Paths.get(thatPath));
    }

    @Override
    public boolean isAesAccelerated() {
        return false;
    }

    @Override
    public boolean isVirtualMachine() {
        // When the LPAR query fails, the host is reported as not virtual.
        return SystemInfo.isLPAR().orElse(false);
    }

    @Override
    public Optional<String> getCpuInfo() {
        return Optional.empty();
    }
}
