// Stand-in for the backup engine: an item whose content the backup before lacks. The plain engine finds none.
package com.jalvelio.backup;

public class MissingEntry {
}
