// Stand-in for the backup engine: what is known of an earlier backup run.
package com.jalvelio.backup;

public class BackupInfo {
}
