package com.jalvelio.cloud;

import java.util.Collections;

/**
 * The same request to a list of servers: the first is the primary, the rest are fallbacks tried in
 * order when it fails.
 */
public interface MultiServerRequestFactory {

	/**
	 * The order of the iterable is the order in which the servers are tried.
	 */
	Iterable<SingleServerRequestFactory> create();

	/**
	 * A single server with no fallback.
	 */
	static MultiServerRequestFactory from(SingleServerRequestFactory factory) {
		// A single-element list, so the iteration yields the factory once.
		return () -> Collections.singletonList(factory);
	}
}
