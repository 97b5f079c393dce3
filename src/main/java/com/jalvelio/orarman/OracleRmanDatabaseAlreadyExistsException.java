/*
 * An unchecked exception with no cause or message; escaping a Spring MVC handler, it yields a 409
 * Conflict response.
 */
package com.jalvelio.orarman;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.CONFLICT, reason = "orarman.database.already.exists")
class OracleRmanDatabaseAlreadyExistsException extends RuntimeException {}
