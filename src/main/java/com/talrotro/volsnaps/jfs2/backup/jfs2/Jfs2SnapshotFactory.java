/*
 * A snapshot not yet taken; create performs it, possibly throwing Jfs2Exception.
 */
package com.talrotro.volsnaps.jfs2.backup.jfs2;

import java.nio.file.Path;

public interface Jfs2SnapshotFactory {
    Jfs2Snapshot create() throws Jfs2Exception;
    Jfs2Volume getVolume();
    Path getMountPoint();
}
