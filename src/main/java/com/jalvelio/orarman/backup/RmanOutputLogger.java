/*
 * Writes each line of RMAN output to the log under a fixed prefix, raising lines that start with
 * "RMAN-" to warning level and skipping null lines.
 */
package com.jalvelio.orarman.backup;

import com.jalvelio.common.StringResource;

import org.slf4j.Logger;

class RmanOutputLogger {
    private final String rmanOutputPrefix;
    private final Logger logger;

    public RmanOutputLogger(Logger logger, StringResource logResource) {
        this.logger = logger;
        // The trailing space separates the prefix from the message.
        this.rmanOutputPrefix = logResource.getString("orarman.dumper.log.prefix") + " ";
    }

    public void logOutput(String msg) {
        if (msg != null) {
            if (msg.startsWith("RMAN-")) {
                logger.warn(rmanOutputPrefix + msg);
            } else {
                logger.info(rmanOutputPrefix + msg);
            }
        }
    }
}
