package com.jalvelio.vss.win32;

import com.jalvelio.vsstypes.VssWriterId;

import java.util.UUID;

/**
 * The status of one writer instance after an asynchronous VSS step: its state and the HRESULT of
 * its failure, S_OK when it has none.
 */
public class VssWriterStatus {

    private final VssWriterId writerId;
    private final String writerName;
    private final VssWriterState writerState;
    private final int error;

    /**
     * writerId must be non-null, since getClassId and getInstanceId read through it. error holds
     * an HRESULT, so S_OK (zero) means no failure and failure codes are negative.
     */
    public VssWriterStatus(VssWriterId writerId, String writerName, VssWriterState writerState, int error) {
        this.writerId = writerId;
        this.writerName = writerName;
        this.writerState = writerState;
        this.error = error;
    }

    public VssWriterId getWriterId() {
        return writerId;
    }

    public UUID getClassId() {
        return writerId.getClassId();
    }

    public UUID getInstanceId() {
        return writerId.getInstanceId();
    }

    public String getWriterName() {
        return writerName;
    }

    public VssWriterState getWriterState() {
        return writerState;
    }

    public int getError() {
        return error;
    }
}
