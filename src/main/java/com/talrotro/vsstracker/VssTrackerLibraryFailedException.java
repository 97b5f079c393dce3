/*
 * Wraps an Error raised during a native call, with no extended errors attached.
 */
package com.talrotro.vsstracker;

import java.util.Collections;

public class VssTrackerLibraryFailedException extends VssTrackerException {
    public VssTrackerLibraryFailedException(Throwable cause) {
        super(cause, Collections.emptyList());
    }
}
