package com.jalvelio.cloud;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.util.FutureResponseListener;
import org.springframework.stereotype.Component;

/**
 * Sends a request and waits for its whole answer, for at most the request's timeout when it has
 * one. A wait that is interrupted or times out aborts the request.
 */
@Component
public class FutureResponseListenerService {

	public ContentResponse send(Request request) throws InterruptedException, TimeoutException, ExecutionException {
		FutureResponseListener listener = new FutureResponseListener(request);
		request.send(listener);
		try {
			long timeout = request.getTimeout();
			// A timeout of zero or less means no timeout, so the wait is unbounded.
			return timeout > 0 ? listener.get(timeout, TimeUnit.MILLISECONDS) : listener.get();
		} catch (InterruptedException | TimeoutException e) {
			// Aborting stops the exchange the caller gave up on. The original exception is then
			// rethrown unchanged.
			request.abort(e);
			throw e;
		}
	}
}
