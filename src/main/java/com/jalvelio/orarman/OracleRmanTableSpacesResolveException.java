/*
 * Wraps a SQLException raised while resolving tablespaces in an unchecked exception that Spring
 * MVC maps to a 400 response with this reason.
 */
package com.jalvelio.orarman;

import java.sql.SQLException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_REQUEST, reason = "orarman.could.not.resolve.tablespaces")
class OracleRmanTableSpacesResolveException extends RuntimeException {

    OracleRmanTableSpacesResolveException(SQLException cause) {
        super(cause);
    }
}
