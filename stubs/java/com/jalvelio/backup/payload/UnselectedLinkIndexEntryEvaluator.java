// Stand-in for the backup engine: decides whether links to unselected entries go into the index.
// The plain engine reports no links.
package com.jalvelio.backup.payload;

public class UnselectedLinkIndexEntryEvaluator {
}
