package com.jalvelio.ui.orarman;

/**
 * The service did not answer a request for the children of an entry with them.
 */
class CouldNotLoadChildrenException extends RuntimeException {

    /**
     * The message is fixed and no cause or entry is recorded.
     */
    CouldNotLoadChildrenException() {
        super("The service did not return the children");
    }
}
