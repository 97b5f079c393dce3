/*
 * Wraps a SQLException raised while resolving the log mode in an unchecked exception that Spring
 * MVC maps to a 400 response.
 */
package com.jalvelio.orarman;

import java.sql.SQLException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_REQUEST, reason = "orarman.could.not.resolve.log.mode")
class OracleRmanLogModeResolveException extends RuntimeException {

    OracleRmanLogModeResolveException(SQLException cause) {
        super(cause);
    }
}
