// Stand-in for the backup engine: tells which previous items lack their content. The plain engine finds none.
package com.jalvelio.backup;

public class PayloadMissingEntryClassifier {
}
