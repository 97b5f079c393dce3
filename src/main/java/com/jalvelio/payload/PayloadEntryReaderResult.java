package com.jalvelio.payload;

/**
 * One result read from a payload entry; its type tells which kind of result it is.
 */
public interface PayloadEntryReaderResult {

    /**
     * REFERENCE is the only type, so a switch on getType() has one case.
     */
    enum Type {
        REFERENCE
    }

    Type getType();

    void accept(PayloadEntryReaderResultVisitor visitor);
}
