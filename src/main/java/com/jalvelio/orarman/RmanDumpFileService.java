/*
 * Declares two file operations, creating directories and opening a buffered writer, so that
 * implementations can add their own ownership and permission handling.
 */
package com.jalvelio.orarman;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.OpenOption;
import java.nio.file.Path;

public interface RmanDumpFileService {

    Path createDirectories(Path dir) throws IOException;

    BufferedWriter newBufferedWriter(Path path, Charset cs, OpenOption... options) throws IOException;
}
