/*
 * An existing snapshot of a volume; mount, unmount and delete may throw Jfs2Exception.
 */
package com.talrotro.volsnaps.jfs2.backup.jfs2;

import java.nio.file.Path;

public interface Jfs2Snapshot {
    Jfs2Volume getVolume();

    void delete() throws Jfs2Exception;

    void mount() throws Jfs2Exception;

    void unmount() throws Jfs2Exception;

    Path getMountPoint();

    boolean isMounted();
}
