/*
 * Payload reader result of type REFERENCE that holds a single short container id, set once in the
 * constructor and read back through its getter.
 */
package com.jalvelio.payload;

public class ReferenceResult implements PayloadEntryReaderResult {
    private final short containerId;

    public ReferenceResult(short containerId){
        this.containerId = containerId;
    }

    @Override
    public Type getType() {
        return Type.REFERENCE;
    }

    public short getContainerId(){
        return containerId;
    }

    @Override
    public void accept(PayloadEntryReaderResultVisitor visitor){
    }
}
