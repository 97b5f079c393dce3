// Stand-in for the backup engine: producing the payload failed.
package com.jalvelio.backup;

import java.io.IOException;

public class PayloadProduceException extends RuntimeException {

    public PayloadProduceException(IOException cause) {
        super(cause);
    }
}
