/*
 * Wraps an IOException raised while updating settings in an unchecked exception that Spring MVC
 * maps to a 400 response with this reason.
 */
package com.jalvelio.orarman;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_REQUEST, reason = "orarman.could.not.update.settings")
class OracleRmanSettingsUpdateException extends RuntimeException {

    OracleRmanSettingsUpdateException(IOException cause) {
        super(cause);
    }
}
