package com.jalvelio.backup.layout;

import java.nio.file.Path;

/**
 * Where the layout file of a backup lies; the backup's other files lie beside it.
 */
public interface LayoutInfo {

    /**
     * The path points at the layout file itself, not at the folder that holds it.
     */
    Path getLayoutPath();
}
