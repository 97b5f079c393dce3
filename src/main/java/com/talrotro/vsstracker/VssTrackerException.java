/*
 * A checked exception for the native wrapper that carries, beside the usual message and cause, the
 * extended errors drained from the library when the failure occurred. Its constructors are
 * package-private, so only code in this package creates it. toString appends the extended errors
 * as an aligned table.
 */
package com.talrotro.vsstracker;

import java.util.Collections;
import java.util.List;

public class VssTrackerException extends Exception {

    /**
     * Stored as passed, not copied; callers see it only through an unmodifiable view.
     */
    private final List<ExtendedError> extendedErrors;

    VssTrackerException() {
        this(Collections.emptyList());
    }

    /**
     * With no message, super.toString prints only the class name.
     */
    VssTrackerException(List<ExtendedError> extendedErrors) {
        this.extendedErrors = extendedErrors;
    }

    VssTrackerException(String message) {
        this(message, Collections.emptyList());
    }

    VssTrackerException(String message, List<ExtendedError> extendedErrors) {

        super(message);
        this.extendedErrors = extendedErrors;
    }

    VssTrackerException(String message, Throwable cause, List<ExtendedError> extendedErrors) {

        super(message, cause);
        this.extendedErrors = extendedErrors;
    }

    VssTrackerException(Throwable cause, List<ExtendedError> extendedErrors) {

        super(cause);
        this.extendedErrors = extendedErrors;
    }

    public List<ExtendedError> getExtendedErrors() {
        return Collections.unmodifiableList(extendedErrors);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder(super.toString());

        if (!extendedErrors.isEmpty()) {

            sb.append(System.lineSeparator());
            sb.append("    Extended error information:");

            // getAsInt cannot fail because the list is non-empty here. Example: with types IO and
            // Param the width is 5, so each entry prints on a new line, indented eight spaces, as
            // "IO   : text" or "Param: text".
            int maxTypeWidth = extendedErrors.stream().map(ExtendedError::getType).mapToInt(String::length).max().getAsInt();
            String fmt = String.format("%s        %%-%ds: %%s", System.lineSeparator(), maxTypeWidth);

            extendedErrors.forEach(ee -> sb.append(String.format(fmt, ee.getType(), ee.getDescription())));
        }

        return sb.toString();
    }

    /**
     * Immutable pair of an error class name, as produced by getErrorType, and the trimmed
     * description text.
     */
    public static class ExtendedError {

        private final String type;
        private final String description;

        ExtendedError(String type, String description) {
            this.type = type;
            this.description = description;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return "ExtendedError{" +
                   "type=" + type +
                   ", description='" + description + '\'' +
                   '}';
        }
    }
}
