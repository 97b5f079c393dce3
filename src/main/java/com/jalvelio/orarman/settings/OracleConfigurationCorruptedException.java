/*
 * Unchecked error the report mapper raises when a database or tablespace is missing from the
 * on-disk servers.
 */
package com.jalvelio.orarman.settings;

class OracleConfigurationCorruptedException extends RuntimeException {

    OracleConfigurationCorruptedException(String message) {
        super(message);
    }

}
