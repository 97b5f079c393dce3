/*
 * Builds a snapshot name by putting a fixed prefix in front of the backup date string it is given.
 */
package com.talrotro.volsnaps.jfs2.backup.jfs2.impl;

@SuppressWarnings("squid:S1192")
class SnapshotName {

    private static final String PREFIX = "backuppro_";

    private final String snapshotName;

    SnapshotName(String backupDate) {
        // The date is not checked, so a null date gives the suffix "null".
        this.snapshotName = PREFIX + backupDate;
    }

    String getSnapshotName() { return snapshotName;  }

    @Override
    public String toString() {
        return "SnapshotName{" +
                "snapshotName='" + snapshotName + '\'' +
                '}';
    }
}
