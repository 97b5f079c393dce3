// Stand-in for the backup engine: maps items to a local copy of the backup. The plain engine
// keeps no local copy.
package com.jalvelio.backup.payload;

public class LocalRemapService {
}
