package com.jalvelio.common.dump;

/**
 * Visitor pattern, works well with storage system mixed types.
 */
public interface DumpEntryVisitor {

    /**
     * One overload per entry kind, so new entry kinds require a method here.
     */
    void visit(DumpItem dumpItem);

    void visit(DumpNode dumpNode);

}
