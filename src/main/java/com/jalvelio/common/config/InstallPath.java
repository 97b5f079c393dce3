/*
 * Source for the install directory and for paths resolved inside it.
 */
package com.jalvelio.common.config;

import java.nio.file.Path;

public interface InstallPath {

    Path get();

    Path resolve(String path);

}
