/*
 * Wraps any Throwable from a failed RMAN test in an unchecked exception that Spring MVC maps to a
 * 400 response.
 */
package com.jalvelio.orarman;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_REQUEST, reason = "orarman.rman.test.failed")
class OracleRmanTestException extends RuntimeException {

    OracleRmanTestException(Throwable cause) {
        super(cause);
    }
}
