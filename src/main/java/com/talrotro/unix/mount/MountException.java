package com.talrotro.unix.mount;

/**
 * A mount, an unmount or a look at the mounts failed.
 */
public class MountException extends Exception {

    /**
     * AixMountServiceImpl always passes a localized message together with the underlying cause.
     */
    public MountException(String message, Throwable cause) {
        super(message, cause);
    }
}
