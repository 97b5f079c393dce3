/*
 * Thrown by throwIfError for the kFileNotFound code, with the library's extended errors attached.
 */
package com.talrotro.vsstracker;

import java.util.List;

public class VssTrackerFileNotFoundException extends VssTrackerException {

    VssTrackerFileNotFoundException(String message,
                                    List<ExtendedError> extendedErrors) {

        super(message, extendedErrors);
    }
}
