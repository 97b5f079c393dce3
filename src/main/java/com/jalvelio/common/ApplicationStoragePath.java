/*
 * Supplies the filesystem path used for application storage.
 */
package com.jalvelio.common;

import java.nio.file.Path;

public interface ApplicationStoragePath {

    Path getPath();

}
