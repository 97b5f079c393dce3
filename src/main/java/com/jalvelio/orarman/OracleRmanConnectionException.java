/*
 * Wraps a SQLException from a failed connection attempt so that, when it escapes a Spring MVC
 * handler, the response is 400 with this reason.
 */
package com.jalvelio.orarman;

import java.sql.SQLException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_REQUEST, reason = "orarman.could.not.connect.to.oracle.instance")
public class OracleRmanConnectionException extends RuntimeException {

    OracleRmanConnectionException(SQLException cause) {
        super(cause);
    }

}
