// Stand-in for the backup engine: makes the missing entries of a backup run. The plain engine finds none.
package com.jalvelio.backup;

public class MissingEntryFactory {
}
