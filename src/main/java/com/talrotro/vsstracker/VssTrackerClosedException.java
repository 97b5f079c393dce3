/*
 * Signals use of a closed instance, with no message or extended errors.
 */
package com.talrotro.vsstracker;

import java.util.Collections;

public class VssTrackerClosedException extends VssTrackerException {

    public VssTrackerClosedException() {
        super(Collections.emptyList());
    }
}
