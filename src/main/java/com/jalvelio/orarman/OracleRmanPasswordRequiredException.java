/*
 * An unchecked exception with no cause or message; escaping a Spring MVC handler, it yields a 400
 * response.
 */
package com.jalvelio.orarman;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_REQUEST, reason = "orarman.password.required")
class OracleRmanPasswordRequiredException extends RuntimeException {}
