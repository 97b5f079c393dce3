/*
 * Builds the exceptions that storage platform request code throws, one factory method for each way
 * a request ends badly: interrupted, timed out, failed in execution, or answered with an error
 * status. Each message names the request by its method and URI and is formatted from the string
 * resource. For error answers, resolve reads the JSON error body leniently, falling back to the
 * HTTP reason and error code 0, and picks the exception class from the platform's error code.
 */
package com.jalvelio.cloud;

import com.jalvelio.common.StringResource;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Turns the ways a storage platform request can end badly into the exceptions the request code
 * throws. An error answer of the platform carries a JSON body {"ErrorCode": n, "Message": "..."};
 * other bodies give error code 0 and the status' reason.
 */
@Component
public class ErrorManager {

	private final StringResource strRes;
	private final ObjectMapper objectMapper;

	@Autowired
	public ErrorManager(StringResource strRes, ObjectMapper objectMapper) {
		this.strRes = strRes;
		this.objectMapper = objectMapper;
	}

	public StoragePlatformRequestInterruptedException handleRequestInterrupted(Request request, Exception cause) {
		return new StoragePlatformRequestInterruptedException(
				strRes.format("storage.platform.request.interrupted.0", describe(request)), cause);
	}

	public StoragePlatformRequestFailedException handleRequestTimeout(Request request, TimeoutException cause) {
		return new StoragePlatformRequestFailedException(
				strRes.format("storage.platform.request.timed.out.0", describe(request)), request, cause);
	}

	public StoragePlatformRequestFailedException handleRequestException(Request request, ExecutionException cause) {
		// An ExecutionException only wraps the real failure, so its cause is reported and kept
		// when it has one.
		Throwable reason = cause.getCause() != null ? cause.getCause() : cause;
		return new StoragePlatformRequestFailedException(
				strRes.format("storage.platform.request.failed.0.1", describe(request), reason.toString()), request, reason);
	}

	public StoragePlatformException resolve(int status, ContentResponse response) {
		ErrorBody body = readErrorBody(response);
		String message = strRes.format("storage.platform.error.0.1.2", describe(response.getRequest()), status,
				body.message != null ? body.message : response.getReason());
		// Error code 20 picks the slave account server exception; any other code, including 0 from
		// an unreadable body, gives the plain one.
		if (body.errorCode == StoragePlatformError.SlaveAccountServer.getCode()) {
			return new SlaveAccountServerException(status, body.errorCode, message);
		}
		return new StoragePlatformException(status, body.errorCode, message);
	}

	private ErrorBody readErrorBody(ContentResponse response) {
		try {
			ErrorBody body = objectMapper.readValue(response.getContent(), ErrorBody.class);
			// A JSON null body reads as null and an unparsable or empty body throws; both become
			// an empty body with code 0 and no message.
			return body != null ? body : new ErrorBody();
		} catch (IOException e) {
			return new ErrorBody();
		}
	}

	private static String describe(Request request) {
		return request.getMethod() + " " + request.getURI();
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	static class ErrorBody {
		@JsonProperty("ErrorCode")
		int errorCode;
		@JsonProperty("Message")
		String message;
	}
}
