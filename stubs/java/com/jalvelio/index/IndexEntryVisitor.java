// Stand-in for the backup engine: visits the kinds of index entry.
package com.jalvelio.index;

public interface IndexEntryVisitor {

    void visit(IndexItemCommonEntry entry);

    void visit(IndexLinkCommonEntry entry);

    void visit(IndexNodeCommonEntry entry);

    void visit(IndexNodeListingStartMarkerEntry entry);

    void visit(IndexNodeListingEndMarkerEntry entry);

    void visit(IndexNodeEndMarkerEntry entry);
}
