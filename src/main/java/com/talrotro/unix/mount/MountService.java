package com.talrotro.unix.mount;

/**
 * Mounts and unmounts file systems of the host.
 */
public interface MountService {

    /**
     * Mounts the source, such as a device, at the target folder, with the mount command's flags
     * given before them.
     */
    void mount(String source, String target, String... flags) throws MountException;

    void unmount(String mountPoint) throws MountException;

    /**
     * The AIX implementation compares the path by exact string equality with each mounted object.
     */
    boolean checkDeviceMounted(String devicePath) throws MountException;
}
