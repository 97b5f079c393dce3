// Stand-in for the backup engine: reading the index of the backup before failed.
package com.jalvelio.backup.payload;

import java.io.IOException;

public class PreviousIndexLookupException extends RuntimeException {

    public PreviousIndexLookupException(IOException cause) {
        super(cause);
    }
}
