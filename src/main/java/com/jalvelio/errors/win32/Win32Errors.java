package com.jalvelio.errors.win32;

import com.jalvelio.common.StringResource;
import com.sun.jna.platform.win32.WinError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;

/**
 * Turns Win32 error codes, as GetLastError gives them, into texts and I/O exceptions.
 */
public final class Win32Errors {

    /**
     * Only static helpers, so no instances are made.
     */
    private Win32Errors() {
    }

    /**
     * The exception for a failed call on a path: FileNotFoundException when the file or path is
     * missing, AccessDeniedException when access is denied, else IOException.
     */
    public static IOException interpretIoError(StringResource strRes, String message, String path, int win32Error) {
        // The reason part depends on the code alone, so the same code gives the same reason
        // whatever the message or path.
        String text = strRes.format("win32.io.error.0.path.1.reason.2", message, path, interpretIoError(strRes, win32Error));
        switch (win32Error) {
            case WinError.ERROR_FILE_NOT_FOUND:
            case WinError.ERROR_PATH_NOT_FOUND:
                return new FileNotFoundException(text);
            case WinError.ERROR_ACCESS_DENIED:
                // The path is the exception's file, and the full formatted text is its reason.
                return new AccessDeniedException(path, null, text);
            default:
                return new IOException(text);
        }
    }

    /**
     * The text of the error code, from the message key "win32.error." and the code.
     */
    public static String interpretIoError(StringResource strRes, int win32Error) {
        String key = "win32.error." + win32Error;
        String text = strRes.getString(key);
        // A text equal to the key means the resource has none for this code; then the generic text
        // is used, e.g. code 5 with no entry formats "win32.error.unknown.0" with "5".
        return text.equals(key) ? strRes.format("win32.error.unknown.0", Integer.toString(win32Error)) : text;
    }
}
