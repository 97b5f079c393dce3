// Stand-in for the backup engine: producing the payload was interrupted.
package com.jalvelio.backup;

import java.io.InterruptedIOException;

public class PayloadInterruptedException extends RuntimeException {

    public PayloadInterruptedException(InterruptedIOException cause) {
        super(cause);
    }
}
