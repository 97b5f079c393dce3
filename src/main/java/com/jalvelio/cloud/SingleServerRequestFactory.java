package com.jalvelio.cloud;

import org.eclipse.jetty.client.api.Request;

/**
 * Makes a fresh request to one server for each attempt, and names the request in messages.
 */
public interface SingleServerRequestFactory {

	/**
	 * Must return a new Request on each call; every attempt sends its own.
	 */
	Request create();

	/**
	 * The message key describing the request, formatted with {@link #getContextErrorArguments()}.
	 */
	String getContextErrorKey();

	/**
	 * Passed to the key's message in this order.
	 */
	String[] getContextErrorArguments();
}
