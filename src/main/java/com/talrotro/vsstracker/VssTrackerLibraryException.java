/*
 * Wraps the Throwable caught while loading the native library during class initialisation.
 */
package com.talrotro.vsstracker;

import java.util.Collections;

public class VssTrackerLibraryException extends VssTrackerException {

    VssTrackerLibraryException(Throwable cause) {
        super(cause, Collections.emptyList());
    }
}
