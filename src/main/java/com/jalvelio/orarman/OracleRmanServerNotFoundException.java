/*
 * An unchecked exception with no cause or message; escaping a Spring MVC handler, it yields a 404
 * response.
 */
package com.jalvelio.orarman;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.NOT_FOUND, reason = "orarman.server.not.found")
class OracleRmanServerNotFoundException extends RuntimeException {}
