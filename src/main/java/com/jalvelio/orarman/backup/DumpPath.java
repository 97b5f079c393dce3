package com.jalvelio.orarman.backup;

import com.google.common.base.Charsets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Path;

/**
 * Wraps the dump root chosen by the user and builds the folder for each server and database under
 * a fixed inner folder. Names are URL-encoded so that each one forms a single path segment.
 */
public class DumpPath {
    private static final String DUMP_INNER_FOLDER_NAME = "talrotro";
    private final Path dumpPath;

    public DumpPath(Path dumpPath) {
        this.dumpPath = dumpPath;
    }

    public Path getPath() {
        return dumpPath;
    }

    public Path resolveQualifiedDumpPath(String serverName, String databaseName) {
        return dumpPath.resolve(DUMP_INNER_FOLDER_NAME).resolve(safeEncode(serverName)).resolve(safeEncode(databaseName));
    }

    private String safeEncode(String s) {
        String result = s;
        try {
            // UTF-8 is always supported by the JVM, so this catch only satisfies the checked
            // exception.
            result = URLEncoder.encode(result, Charsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);//todo improve this
        }
        // After encoding, each '%' is doubled; for example "a/b" becomes "a%2Fb" and then
        // "a%%2Fb".
        result = result.replace("%", "%%");
        return result;
    }
}
