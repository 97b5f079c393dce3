package com.jalvelio.ui.restore.setup;

import javax.annotation.Nullable;

/**
 * The server the backup is restored from; none: this client's own service.
 */
public class AlternateServerParameter extends RestoreParameter {

    /**
     * A null server still gives a parameter, with a null value.
     */
    public AlternateServerParameter(@Nullable String server) {
        super("alternate.server", server);
    }
}
