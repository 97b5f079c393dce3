/*
 * Reports system details: the host name comes from the C library's gethostname through JNA,
 * environment variable names count as case-sensitive, and OS info is unsupported.
 */
package com.talrotro.system.aix;

import com.jalvelio.common.system.AbstractSystemService;
import com.jalvelio.common.system.OsInfo;
import com.sun.jna.Native;
import com.sun.jna.platform.unix.LibC;

public class AixSystemService extends AbstractSystemService {

    @Override
    public OsInfo getInfo() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isOperatingSystemEnvironmentVariableNamesCaseSensitive() {
        return true;
    }

    @Override
    public String getHostName() {
        byte[] buffer = new byte[255];
        // A nonzero result from gethostname signals failure and becomes a RuntimeException.
        int ret = LibC.INSTANCE.gethostname(buffer, buffer.length);

        if (ret != 0) {
            throw new RuntimeException("Error getting hostname");
        }

        // Native.toString stops at the first NUL byte the call wrote.
        return Native.toString(buffer);
    }
}
