package com.jalvelio.ui.restore;

import java.util.Optional;

/**
 * The server a restore takes its backup from when that is not this client's own service. This
 * client restores only from its own service's backups, so it names no server.
 */
public class MirrorRestoreUIModel {

    /**
     * Always empty, so restores send the alternate server as null.
     */
    public Optional<String> getServer() {
        return Optional.empty();
    }
}
