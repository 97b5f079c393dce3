package com.jalvelio.cloud;

import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StringResource;
import com.microsoft.applicationinsights.telemetry.Duration;
import com.microsoft.applicationinsights.telemetry.RemoteDependencyTelemetry;
import com.talrotro.telemetry.TelemetryPathSanitizer;
import com.talrotro.telemetry.TelemetrySession;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.time.Instant;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.http.HttpField;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

public interface RequestManager {
	@SuppressWarnings("unused")
    IntPredicate ANY_STATUS_CODE = x -> true;
	@SuppressWarnings("unused")
    IntPredicate OK_200_OR_NO_CONTENT_204_CODE = x -> x == HttpStatus.OK_200 || x == HttpStatus.NO_CONTENT_204;

	@SuppressWarnings("unused")
    IntPredicate NO_CONTENT_204 = c -> c == HttpStatus.NO_CONTENT_204;

	@SuppressWarnings("unused")
    IntPredicate CREATED_201 = c -> c == HttpStatus.CREATED_201;

	ContentResponse sendRequestWithRetries(SingleServerRequestFactory factory, RetryManager retryManager,
			CancellationToken cancellationToken, TelemetrySession telemetry)
					throws StoragePlatformException, IOException;

	ContentResponse sendRequestWithRetries(SingleServerRequestFactory factory, IntPredicate expectedStatusCode,
			RetryManager retryManager, CancellationCheck cancellationCheck, TelemetrySession telemetry)
					throws StoragePlatformException, IOException;

	ContentResponse sendRequestWithRetries(MultiServerRequestFactory factory,
			Predicate<ContentResponse> expectedVerifier, RetryManager retryManager,
			CancellationCheck cancellationCheck, TelemetrySession telemetry)
					throws StoragePlatformException, IOException;

	/**
	 * <p>RequestManager performs the following tasks:</p> 
	 * <ul>
	 *     <li>Receives an HTTP request factory</li>
	 *     <li>Initiates and submits request</li>
	 *     <li>Tracks responses for rate limit responses (HTTP 503, HTTP 423, HTTP 429)</li>
	 *     <li>When these responses are received, if the error is not terminal, it calls RetryManager
	 *         to apply the correct delay time</li>
	 * </ul>
	 */
	@Component
    class Impl implements RequestManager {
		private static final Logger LOGGER = LoggerFactory.getLogger(RequestManager.Impl.class);

		private final StringResource strRes;
		private final ErrorManager errorManager;
		private final FutureResponseListenerService futureResponseListenerService;

		@Autowired
		Impl(FutureResponseListenerService futureResponseListenerService,
				ErrorManager errorManager, StringResource strRes) {

			this.strRes = strRes;
			this.errorManager = errorManager;
			this.futureResponseListenerService = futureResponseListenerService;
		}

		/**
		 * Adapts a token into a check that throws InterruptedException, carrying the factory's
		 * context message, once the token is cancelled.
		 */
		private static CancellationCheck throwInterruptedExceptionIfCancelled(CancellationToken cancellationToken,
                                                                              Supplier<String> errorMsg) {
			return () -> {
				if (cancellationToken.isCancelled()) {
					throw new InterruptedException(errorMsg.get());
				}
			};
		}

		/**
		 * Send request with retries for responses that throttle on rate limit responses without checking
		 * the resulting status code of the response for success.
		 *
		 * @param factory The origin request factory
		 * @param retryManager The RetryManager which provides the next request delay
		 * @param cancellationToken The cancellation token to signal interruption by the user
		 * @param telemetry The telemetry instance
		 * @return The response to the request
		 * @throws StoragePlatformException A Storage Platform error occurred (403, 404, etc)
		 * @throws IOException An IO error occurred (timeout, network exception, etc)
		 */
		@Override
		public ContentResponse sendRequestWithRetries(SingleServerRequestFactory factory,
                                                      RetryManager retryManager, CancellationToken cancellationToken,
                                                      TelemetrySession telemetry)
				throws StoragePlatformException, IOException {
			// Accepts any response; only the throttling statuses are retried and everything else
			// is returned unchanged.
			return sendRequestWithRetries(
					MultiServerRequestFactory.from(factory),
					x -> true,
					retryManager,
					throwInterruptedExceptionIfCancelled(cancellationToken, () -> getErrorMessage(factory)),
					telemetry);
		}

		private String getErrorMessage(SingleServerRequestFactory factory) {
			return strRes.format(factory.getContextErrorKey(), (Object[]) factory.getContextErrorArguments());
		}

		/**
		 * Send request with retries for responses that throttle on rate limit responses, checking
		 * the resulting status code against the expected status codes. Complies with cancellation check
		 * to stop immediately if the cancellationCheck triggers.
		 *
		 * @param factory The origin request factory
		 * @param expectedStatusCode The test for the expected success status codes
		 * @param retryManager The RetryManager which provides the next request delay
		 * @param cancellationCheck The cancellation check to signal interruption by the user
		 * @param telemetry The telemetry instance
		 * @return The response to the request
		 * @throws StoragePlatformException A Storage Platform error occurred (403, 404, etc)
		 * @throws IOException An IO error occurred (timeout, network exception, etc)
		 */
		@Override
		public ContentResponse sendRequestWithRetries(SingleServerRequestFactory factory,
                                                      IntPredicate expectedStatusCode,
                                                      RetryManager retryManager, CancellationCheck cancellationCheck,
                                                      TelemetrySession telemetry)
				throws StoragePlatformException, IOException {
			return sendRequestWithRetries(
					MultiServerRequestFactory.from(factory),
					r -> expectedStatusCode.test(r.getStatus()),
					retryManager,
					cancellationCheck,
					telemetry);
		}

		/**
		 * Send request with retries for responses that throttle on rate limit responses, checking
		 * the response with the expected verifier. Falls back to the alternative servers of the factory
		 * when a request fails. Complies with cancellation check to stop immediately if the
		 * cancellationCheck triggers.
		 *
		 * @param factory The origin request factory
		 * @param expectedVerifier The test for an expected successful response
		 * @param retryManager The RetryManager which provides the next request delay
		 * @param cancellationCheck The cancellation check to signal interruption by the user
		 * @param telemetry The telemetry instance
		 * @return The response to the request
		 * @throws StoragePlatformException A Storage Platform error occurred (403, 404, etc)
		 * @throws IOException An IO error occurred (timeout, network exception, etc)
		 */
		@Override
		public ContentResponse sendRequestWithRetries(MultiServerRequestFactory factory,
                                                      Predicate<ContentResponse> expectedVerifier,
                                                      RetryManager retryManager, CancellationCheck cancellationCheck,
                                                      TelemetrySession telemetry)
				throws StoragePlatformException, IOException {
			SendRequestWithRetries handler = new SendRequestWithRetries(expectedVerifier, retryManager,
                    cancellationCheck, telemetry);
			return handler.send(factory);
		}

		class SendRequestWithRetries {
			private final Predicate<ContentResponse> expectedVerifier;
			private final RetryManager retryManager;
			private final CancellationCheck cancellationCheck;
			private final TelemetrySession telemetry;

			SendRequestWithRetries(Predicate<ContentResponse> expectedVerifier,
                                   RetryManager retryManager, CancellationCheck cancellationCheck,
                                   TelemetrySession telemetry) {
				this.expectedVerifier = expectedVerifier;
				this.retryManager = retryManager;
				this.cancellationCheck = cancellationCheck;
				this.telemetry = telemetry;
			}

			ContentResponse send(MultiServerRequestFactory factory)
					throws IOException, StoragePlatformException {
				// The retry budget is shared across every server and every attempt of one send, so
				// it is refilled once here and never inside the loop.
				retryManager.getTracker().reset();
				while (true) {
					// The factory is asked for a fresh server list on every pass, so a retry
					// starts again from the first server rather than from where the last pass
					// stopped.
					Iterator<SingleServerRequestFactory> iterator = factory.create().iterator();
					// Assumes the list always has at least one entry; an empty list makes next()
					// throw.
					SingleServerRequestFactory requestFactory = iterator.next();
					Request request = requestFactory.create();
			
					ServerContentResponse response;
					try {
						response = new ServerContentResponse(requestFactory, attempt(request));
					} catch (StoragePlatformRequestFailedException e) {
						response = processFallbacks(requestFactory, e, iterator);
					}
					// Null means a retry was granted and its delay has already been waited, so the
					// loop simply starts over.
					if (response == null) {
						continue;
					}

					// A null result from process means a throttling status was accepted for retry;
					// any other outcome is either returned or thrown.
					ContentResponse processed = process(response);
					if (processed != null) {
						return processed;
					}
				}
			}

			/**
			 * Sends one request. Cancellation is checked before anything goes on the wire, and a
			 * dependency record is tracked even when the send throws.
			 */
			ContentResponse attempt(Request request) throws StoragePlatformRequestInterruptedException, StoragePlatformRequestFailedException {
				try {
				    cancellationCheck.check();
				} catch (InterruptedException e) {
				    throw errorManager.handleRequestInterrupted(request, e);
				}
				String operationName = getOperationName(request);
				RemoteDependencyTelemetry dependencyTelemetry = new RemoteDependencyTelemetry(operationName);
				Instant start = Instant.now();
				try {
				    // Correlation headers are added only when the session holds the ids, so a
				    // request can go out without them.
				    telemetry.getParentId().ifPresent(parentId -> request.headers(fields ->
						fields.add("x-ms-request-root-id", parentId)
				    ));

				    telemetry.getOperationId().ifPresent(operationId -> request.headers(fields ->
				      fields.add("x-ms-request-id", operationId)
				    ));

				    ContentResponse response = futureResponseListenerService.send(request);
				    int status = response.getStatus();
				    // Success needs both a status below 400 and the caller's verifier to pass, so
				    // a 2xx the caller rejects is still reported as failed.
				    dependencyTelemetry.setSuccess((status < HttpStatus.BAD_REQUEST_400) && expectedVerifier.test(response));
				    dependencyTelemetry.setResultCode(Integer.toString(status));
				    return response;
				} catch (InterruptedException e) {
				    throw errorManager.handleRequestInterrupted(request, e);
				} catch (TimeoutException e) {
				    throw errorManager.handleRequestTimeout(request, e);
				} catch (ExecutionException e) {
				    throw errorManager.handleRequestException(request, e);
				} finally {
				    // Runs in finally so that timeouts and failures are timed and reported as
				    // well; result code and success stay unset on those paths.
				    dependencyTelemetry.setDuration(new Duration(java.time.Duration.between(start, Instant.now()).toMillis()));
				    telemetry.trackDependency(dependencyTelemetry);
				}
			}

			/**
			 * Returns the response when it passes, null when a throttling status earned a retry,
			 * and throws otherwise.
			 */
			private ContentResponse process(ServerContentResponse unprocessed) throws IOException, StoragePlatformException {
				SingleServerRequestFactory factory = unprocessed.getRequestFactory();
				ContentResponse response = unprocessed.getResponse();
				Request request = response.getRequest();
				try {
					int status = response.getStatus();
					switch (status) {
					// Only these three statuses are retried. A throttled reply never goes on to
					// the fallback servers; it waits and restarts with the first server.
					case HttpStatus.LOCKED_423: 
					case HttpStatus.SERVICE_UNAVAILABLE_503: 
					case HttpStatus.TOO_MANY_REQUESTS_429: 
						LOGGER.debug("Server returned status {}: {}", status, response.getReason());
						// Retry-After may be absent, in which case the field is null and the retry
						// manager chooses the delay on its own.
						HttpField retryAfter = response.getHeaders().getField(HttpHeader.RETRY_AFTER);
						if (shouldRetry(factory, request, retryAfter, retryManager)) {
							return null;
						} else {
							throw errorManager.resolve(status, response);
						}

					default:
						// Any non-throttling status, including a 5xx other than 503, is checked
						// only against the verifier and is never retried.
						if (!expectedVerifier.test(response)) {
							LOGGER.debug("Server returned status {}: {}", status, response.getReason());
							throw errorManager.resolve(status, response);
						}
						return response;
					}
				} catch (InterruptedIOException e) {
					throw errorManager.handleRequestInterrupted(request, e);
				}
			}

			/**
			 * Tries the remaining servers in order and returns the first one that answers,
			 * whatever its status. Each failure is attached to the first exception as suppressed,
			 * so a final throw carries every server's error.
			 */
			private ServerContentResponse processFallbacks(SingleServerRequestFactory factory,
                                                           StoragePlatformRequestFailedException exception,
                                                           Iterator<SingleServerRequestFactory> iterator)
					throws IOException {
				while (iterator.hasNext()) {
					SingleServerRequestFactory fallback = iterator.next();
					Request request = fallback.create();
					
					try {
						return new ServerContentResponse(fallback, attempt(request));
					} catch (StoragePlatformRequestFailedException e) {
						exception.addSuppressed(e);
					}
				}
				// Once every server has failed, either a retry slot is used (with its wait) and
				// null is returned, or the original exception is thrown.
				attemptRetry(factory, exception);
				return null;
			}

			private void attemptRetry(SingleServerRequestFactory factory, StoragePlatformRequestFailedException exception)
					throws StoragePlatformRequestInterruptedException, StoragePlatformRequestFailedException {

				if (!shouldRetry(factory, exception.getRequest(), null, retryManager)) {
					throw exception;
				}
			}

			/**
			 * The path is sanitized so that dependency names group together instead of carrying
			 * per-item paths, e.g. "GET " plus the sanitized path.
			 */
			private String getOperationName(Request request) {
				String path = TelemetryPathSanitizer.getSanitizedPath(request.getPath());
				return request.getMethod() + " " + path;
			}

			/**
			 * Uses one slot from the shared budget before checking cancellation, so a cancel that
			 * arrives here still costs a slot. Blocks for the whole delay before returning true.
			 */
			private boolean shouldRetry(SingleServerRequestFactory factory, @Nonnull Request request, HttpField retryAfter,
                                        @Nonnull RetryManager retryManager)
                    throws StoragePlatformRequestInterruptedException {

				RetryTracker tracker = retryManager.getTracker();
				// With an allowance of 2 the third call gets false, because acquire decrements
				// past zero.
				if (!tracker.acquire()) {
					return false;
				}

				try {
					cancellationCheck.check();
				} catch (InterruptedException e) {
					throw errorManager.handleRequestInterrupted(request, e);
				}
				try {
					RetryManager.RetryDelay delay = retryManager.getDelay(retryAfter);
					String message = getErrorMessage(factory) + " - " + strRes.format(
						"connection.will.be.retried.in.0.seconds",
						delay.getDelay(TimeUnit.SECONDS),
						tracker.getRetryCount(),
						tracker.getRetryTotal());
					LOGGER.warn(message);
					delay.delay();
				} catch (InterruptedIOException e) {
					throw errorManager.handleRequestInterrupted(request, e);
				}
				return true;
			}
		}
	}

	/**
	 * Keeps a response together with the server factory that produced it, so retry messages use
	 * that server's context.
	 */
	class ServerContentResponse {

		private final SingleServerRequestFactory requestFactory;

		private final ContentResponse response;

		ServerContentResponse(SingleServerRequestFactory requestFactory, ContentResponse response) {
			this.requestFactory = requestFactory;
			this.response = response;
		}

		SingleServerRequestFactory getRequestFactory() {
			return requestFactory;
		}

		ContentResponse getResponse() {
			return response;
		}
	}
}
