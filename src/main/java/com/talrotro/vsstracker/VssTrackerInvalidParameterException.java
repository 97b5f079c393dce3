/*
 * Thrown by throwIfError for kErrInvalidParameters, carrying the drained extended errors.
 */
package com.talrotro.vsstracker;

import java.util.List;

public class VssTrackerInvalidParameterException extends VssTrackerException {

    VssTrackerInvalidParameterException(String message, List<ExtendedError> extendedErrors) {
        super(message, extendedErrors);
    }
}
